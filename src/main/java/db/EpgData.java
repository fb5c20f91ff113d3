package db;

/** EPG data types. */
public class EpgData {
    /** One programme; start and stop are XMLTV times "yyyyMMddHHmmss +zzzz". */
    public static class Programme {
        /**
         * Converted with Methods.formatEpgTimestamp before any time comparison.
         */
        public String start;
        public String stop;
        public String title;
        public String description;
    }
}
