package util;

/**
 * What is known of one chapter's levels: the last unlocked and the last stored image, the first
 * level still waiting for its images and how many wait, and the completed count.
 */
public final class LevelState {
    public final int lastUnlocked;
    public final int lastImage;
    public final int firstPending;
    public final int pendingCount;
    public final int completed;
    public boolean allLoaded;

    public LevelState(int lastUnlocked, int lastImage, int firstPending, int pendingCount, int completed, boolean allLoaded) {
        this.lastUnlocked = lastUnlocked;
        this.lastImage = lastImage;
        this.firstPending = firstPending;
        this.pendingCount = pendingCount;
        this.completed = completed;
        this.allLoaded = allLoaded;
    }
}
