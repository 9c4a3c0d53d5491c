/*
 * Holds SQL text for the mq_send_log table: deleting rows sent before a cutoff, fetching one row
 * by id, and listing rows in an inclusive send_at range, optionally by route key.
 */
package cn.dalbelia.mq.utils;

public class SqlUtils {

    public static final String TABLE_NAME = "mq_send_log";
    public static final String DEF_DEL_SQL = "delete from " + TABLE_NAME + " where send_at < ?";
    public static final String BY_ID_SQL = "select * from " + TABLE_NAME + " where id = ?";
    public static final String BY_PERIODS_SQL = "select * from " + TABLE_NAME + " where send_at >= ? and send_at <= ?";
    /**
     * Placeholders bind in order: range start, range end, route key.
     */
    public static final String BY_PERIODS_ROUTEKEY_SQL = BY_PERIODS_SQL + " and route_key = ? ";
    /**
     * Oldest first; only the two list getters append it.
     */
    private static final String ORDERBY_SENDAT_ASC = " order by send_at asc";

    private SqlUtils() {
        throw new UnsupportedOperationException();
    }

    public static String getDefDelSql() {
        return DEF_DEL_SQL;
    }

    public static String getByIdSql() {
        return BY_ID_SQL;
    }

    public static String getListByPeriodsSql() {
        return BY_PERIODS_SQL + ORDERBY_SENDAT_ASC;
    }

    public static String getListByPerAndRKSql() {
        return BY_PERIODS_ROUTEKEY_SQL + ORDERBY_SENDAT_ASC;
    }
}
