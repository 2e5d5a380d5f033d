// Stand-in for xUtils 2 DbException: a failure of DbUtils (SQL error, unusable entity).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
