/*
 * Empty base class that MyGuKe extends while implementing its own DAO interface.
 */
package com.torralor.common.sqlite;

public class BaseDaoImpl implements BaseDao {

}
