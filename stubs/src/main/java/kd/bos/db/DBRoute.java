/*
 * Stand-in for the platform's database route: names the database that a statement runs on. Two
 * routes of one name are equal.
 */
package kd.bos.db;

public record DBRoute(String name) {

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
