/*
 * Holds the table names, column-name arrays and CREATE TABLE statements for the app's SQLite
 * tables, building each statement from its own column array so the names stay in step. Operators
 * read and write columns by array index, so each name's position is part of the contract; index 0
 * is the integer primary key id in every table. Several tables declare a UNIQUE column set with ON
 * CONFLICT REPLACE, so an insert matching an existing set deletes that row and inserts the new
 * one.
 */
package org.welvavia.com.dbase;

public interface TableSQL {

	public static final String RC_TABLE_NAME = "tbl_rc";// 播放记录表名
	/**
	 * The index order must stay in line with RecoderDBOperator, which maps indexes 0 to 9 onto RC
	 * fields.
	 */
	public static final String[] RC_TABLE_COLUMNS = { "id", "name", "tvid", "albumid", "duration", "position", "path",
			"cid", "od", "pn" };// 播放记录字段
	/**
	 * Produces "create table tbl_rc(id integer primary key, name text, tvid long, ..., UNIQUE
	 * (name , albumid , cid) ON CONFLICT REPLACE);". Saving a record with the same name, albumid
	 * and cid replaces the old row, and because id is left out the new row normally gets a higher
	 * id, which puts it first in getRCList's id desc order. The declared type long gives a column
	 * NUMERIC affinity in SQLite.
	 */
	public static final String RC_TABLE_SQL = new StringBuffer().append("create table ").append(RC_TABLE_NAME)
			.append("(").append(RC_TABLE_COLUMNS[0]).append(" integer primary key, ").append(RC_TABLE_COLUMNS[1])
			.append(" text, ").append(RC_TABLE_COLUMNS[2]).append(" long, ").append(RC_TABLE_COLUMNS[3])
			.append(" integer, ").append(RC_TABLE_COLUMNS[4]).append(" long, ").append(RC_TABLE_COLUMNS[5])
			.append(" long, ").append(RC_TABLE_COLUMNS[6]).append(" text , ").append(RC_TABLE_COLUMNS[7])
			.append(" integer , ").append(RC_TABLE_COLUMNS[8]).append(" integer , ").append(RC_TABLE_COLUMNS[9])
			.append(" integer , ").append(" UNIQUE (").append(RC_TABLE_COLUMNS[1]).append(" , ")
			.append(RC_TABLE_COLUMNS[3]).append(" , ").append(RC_TABLE_COLUMNS[7]).append(")")
			.append(" ON CONFLICT REPLACE);").toString();

	public static final String ALBUM_TABLE_NAME = "tbl_album";// 专辑表
	public static final String[] ALBUM_TABLE_COLUMNS = { "id", "name", "albumid", "pic", "cid", "type", "desc", "score" };// 专辑字段
	/**
	 * The unique set puts the primary key id alongside albumid and cid. The float type gives score
	 * REAL affinity.
	 */
	public static final String ALBUM_TABLE_SQL = new StringBuffer().append("create table ").append(ALBUM_TABLE_NAME)
			.append("(").append(ALBUM_TABLE_COLUMNS[0]).append(" integer primary key, ").append(ALBUM_TABLE_COLUMNS[1])
			.append(" text, ").append(ALBUM_TABLE_COLUMNS[2]).append(" long, ").append(ALBUM_TABLE_COLUMNS[3])
			.append(" text, ").append(ALBUM_TABLE_COLUMNS[4]).append(" integer, ").append(ALBUM_TABLE_COLUMNS[5])
			.append(" integer, ").append(ALBUM_TABLE_COLUMNS[6]).append(" text,").append(ALBUM_TABLE_COLUMNS[7])
			.append(" float,").append(" UNIQUE (").append(ALBUM_TABLE_COLUMNS[0]).append(" , ")
			.append(ALBUM_TABLE_COLUMNS[2]).append(" , ").append(ALBUM_TABLE_COLUMNS[4]).append(") ")
			.append(" ON CONFLICT REPLACE);").toString();

	public static final String CATEGORY_TALBLE_NAME = "tbl_category";// 分类表
	public static final String[] CATEGORY_TABLE_COLUMNS = { "id", "cid", "cname", "pic" };// 分类字段
	/**
	 * The unique set is cid together with id.
	 */
	public static final String CATEGORY_TABLE_SQL = new StringBuffer().append("create table ")
			.append(CATEGORY_TALBLE_NAME).append("(").append(CATEGORY_TABLE_COLUMNS[0])
			.append(" integer primary key, ").append(CATEGORY_TABLE_COLUMNS[1]).append(" integer, ")
			.append(CATEGORY_TABLE_COLUMNS[2]).append(" text,").append(CATEGORY_TABLE_COLUMNS[3]).append(" text,")
			.append(" UNIQUE (").append(CATEGORY_TABLE_COLUMNS[1]).append(" , ").append(CATEGORY_TABLE_COLUMNS[0])
			.append(") ").append(" ON CONFLICT REPLACE);").toString();

	public static final String FAVOR_TABLE_NAME = "tbl_favor";// 收藏表
	public static final String[] FAVOR_TABLE_COLUMNS = { "id", "name", "albumid", "pic", "cid", "type", "desc", "tvid",
			"score" };// 收藏字段
	/**
	 * There is no UNIQUE clause here, so nothing stops the same album from being stored in more
	 * than one row.
	 */
	public static final String FAVOR_TABLE_SQL = new StringBuffer().append("create table ").append(FAVOR_TABLE_NAME)
			.append("(").append(FAVOR_TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(FAVOR_TABLE_COLUMNS[1]).append(" text, ").append(FAVOR_TABLE_COLUMNS[2]).append(" long, ")
			.append(FAVOR_TABLE_COLUMNS[3]).append(" text, ").append(FAVOR_TABLE_COLUMNS[4]).append(" integer, ")
			.append(FAVOR_TABLE_COLUMNS[5]).append(" integer, ").append(FAVOR_TABLE_COLUMNS[6]).append(" text,")
			.append(FAVOR_TABLE_COLUMNS[7]).append(" integer,").append(FAVOR_TABLE_COLUMNS[8]).append(" float);")
			.toString();

	public static final String LOCAL_VIDEO_TABLE_NAME = "tbl_local_video";// 本地视频表
	/**
	 * Index 7 is "src", which LocalVideoDBOperator fills from and reads back into the object's
	 * from field.
	 */
	public static final String[] LOCAL_VIDEO_TABLE_COLUMNS = { "id", "name", "duration", "pic", "path", "mimeType",
			"size", "src" };// 本地视频字段
	/**
	 * UNIQUE (name, path) means that storing a video whose title and path match an existing row
	 * replaces that row instead of adding a new one.
	 */
	public static final String LOCAL_VIDEO_TABLE_SQL = new StringBuffer().append("create table ")
			.append(LOCAL_VIDEO_TABLE_NAME).append("(").append(LOCAL_VIDEO_TABLE_COLUMNS[0])
			.append(" integer primary key, ").append(LOCAL_VIDEO_TABLE_COLUMNS[1]).append(" text, ")
			.append(LOCAL_VIDEO_TABLE_COLUMNS[2]).append(" long, ").append(LOCAL_VIDEO_TABLE_COLUMNS[3])
			.append(" text,").append(LOCAL_VIDEO_TABLE_COLUMNS[4]).append(" text,")
			.append(LOCAL_VIDEO_TABLE_COLUMNS[5]).append(" text,").append(LOCAL_VIDEO_TABLE_COLUMNS[6])
			.append(" long,").append(LOCAL_VIDEO_TABLE_COLUMNS[7]).append(" text, ").append(" UNIQUE (")
			.append(LOCAL_VIDEO_TABLE_COLUMNS[1]).append(" , ").append(LOCAL_VIDEO_TABLE_COLUMNS[4]).append(") ")
			.append(" ON CONFLICT REPLACE);").toString();

	public static final String LOCAL_DIR_TABLE_NAME = "tbl_local_dir";// 本地目录表
	public static final String[] LOCAL_DIR_TABLE_COLUMNS = { "id", "name", "path" };// 本地目录字段
	/**
	 * As with local videos, an entry matching an existing name and path replaces that row.
	 */
	public static final String LOCAL_DIR_TABLE_SQL = new StringBuffer().append("create table ")
			.append(LOCAL_DIR_TABLE_NAME).append("(").append(LOCAL_DIR_TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(LOCAL_DIR_TABLE_COLUMNS[1]).append(" text, ").append(LOCAL_DIR_TABLE_COLUMNS[2]).append(" text, ").append(" UNIQUE (")
			.append(LOCAL_DIR_TABLE_COLUMNS[1]).append(" , ").append(LOCAL_DIR_TABLE_COLUMNS[2]).append(") ")
			.append(" ON CONFLICT REPLACE);").toString();
	
	public static final String SEARCH_KEY_TABLE_NAME = "tbl_search_key";// 搜索关键字
	public static final String[] SEARCH_KEY_TABLE_COLUMNS = { "id", "name" };// 搜索关键字字段
	/**
	 * There is no unique constraint, so repeating a search adds a new row with a higher id.
	 * SearchKeyDBOperator uses id order as recency.
	 */
	public static final String SEARCH_KEY_TABLE_SQL = new StringBuffer().append("create table ")
			.append(SEARCH_KEY_TABLE_NAME).append("(").append(SEARCH_KEY_TABLE_COLUMNS[0]).append(" integer primary key, ")
			.append(SEARCH_KEY_TABLE_COLUMNS[1]).append(" text);").toString();
}
