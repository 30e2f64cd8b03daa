package data;

/**
 * The stages projection, and the star scores set from the remote "stars_perc" value.
 */
public final class LevelColumns {
    /** All stage columns; image_nr and chapter_id come second and third. */
    public static final String[] ALL = {"_id", "image_nr", "chapter_id", "score", "max", "completed", "no_hearts",
            "no_hints", "time_spent", "locked", "order_id", "wascompleted", "average_time_score", "top_time_score",
            "group_id", "price"};
    /** Percent over the average time, highest first: reaching step i gives i + 1 stars, none gives length + 1. */
    public static int[] starSteps = new int[0];
    /** Percent over the average time for the "better than" percentile, 100 down to -100. */
    public static final int[] percentileSteps = {100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0, -10, -20, -30, -40,
            -50, -60, -70, -80, -90, -100};
    public static boolean starsEnabled;
    public static int forcedGoldStars;

    /** "50,0" gives starSteps {50, 0}; an empty or unreadable value turns the stars off. */
    public static void setStarsPercent(String value) {
        try {
            String[] parts = value.split(",");
            int[] steps = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                steps[i] = Integer.parseInt(parts[i].trim());
            }
            starSteps = steps;
            starsEnabled = true;
        } catch (Throwable t) {
            starSteps = new int[0];
            starsEnabled = false;
        }
    }

    /** More than three star ranks. */
    public static boolean isExtended() {
        return starSteps.length > 2;
    }
}
