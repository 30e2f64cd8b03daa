/*
 * Stores a width-by-height grid of byte cells addressed as (x, y) and renders it as text.
 */
package util.bitgrid;

public final class BitMatrix {

    // Cells are stored row by row and indexed as [y][x].
    public final byte[][] cells;
    public final int columns, rows;
	
	public BitMatrix(int width, int height) {
        this.cells = new byte[height][width];
		this.columns = width;
        this.rows = height;
	}

	public final byte getCell(int x, int y) {
		return cells[y][x];
	}

	public final void setCell(int x, int y, int value) {
		// Only the low eight bits are kept: 257 becomes 1 and 255 becomes -1.
		cells[y][x] = (byte) value;
	}

	public final void setFlag(int x, int y, boolean bit) {
		cells[y][x] = (byte) (bit ? 1 : 0);
	}
	
	@Override
	public final String toString() {
		int c = columns;
        int r = rows;
		StringBuilder builder = new StringBuilder((c * 2 * r) + 2);
		for(int i=0; i<r; i++) {
            byte[] row = cells[i];
			for(int j=0; j<c; j++) {
                int bits = row[j];
				// Each cell prints as two characters. 0 and 1 print as a space and the digit, and
				// any other value prints as two spaces, so a row holding 1 then 5 gives a space, a
				// 1, then two spaces.
				switch(bits) {
					case 0:
						builder.append(" 0");
						continue;
					case 1:
						builder.append(" 1");
						continue;
					default:
						builder.append("  ");
				}
			}
			builder.append('\n');
		}
		return builder.toString();
	}
}
