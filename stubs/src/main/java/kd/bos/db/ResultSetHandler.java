/*
 * Stand-in for the platform's query callback: turns the rows of a query into a value.
 */
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
