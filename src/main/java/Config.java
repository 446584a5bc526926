public final class Config {
    // Items on one page of a list
    public static final int pageSize = 10;
}
