package com.torralor.common.sqlite;

/**
 * Dao
 */
public interface BaseDao {
}
