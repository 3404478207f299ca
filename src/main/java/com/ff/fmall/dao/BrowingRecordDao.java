package com.ff.fmall.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ff.fmall.bean.BrowingRecordBean;
import com.ff.fmall.db.BrowingRecordOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrowingRecordDao {
	BrowingRecordOpenHelper helper;

	public BrowingRecordDao(Context context) {
		helper = new BrowingRecordOpenHelper(context);
	}

	/**
	 * 数据库添加数据
	 * 
	 * @param gid
	 * @param time
	 */
	public boolean add(String gid, String time) {
		// insert returns the new row id, or -1 on error; only -1 counts as failure.
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("gid", gid);
		values.put("time", time);
		// true添加成功
		return database.insert("browingrecord", null, values) != -1;
	}

	/**
	 * 记录浏览: 已有则更新时间, 否则添加
	 */
	public void record(String gid) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (!upDate(gid, time))
			add(gid, time);
	}

	/**
	 * 数据库删除数据
	 * 
	 * @param gid
	 */
	public boolean delete(String gid) {
		SQLiteDatabase database = helper.getWritableDatabase();
		// 返回影响几行，为0删除失败
		int rowNumber = database.delete("browingrecord", "gid=?", new String[] { gid });
		return rowNumber != 0;
	}

	/**
	 * 数据库更改数据
	 * 
	 * @param gid
	 * @param time
	 */
	public boolean upDate(String gid, String time) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("gid", gid);
		// gid is written back unchanged, so in effect only time is set. No row with that gid gives
		// false; nothing is inserted.
		values.put("time", time);
		// 用法：
		// int update(String table, ContentValues values, String
		// whereClause,String[] whereArgs);
		// 返回影响几行，为0更新失败
		int rowNumber = database.update("browingrecord", values, "gid=?", new String[] { gid });
		return rowNumber != 0;
	}

	/**
	 * 查询数据库所有数据
	 */
	public List<BrowingRecordBean> findAll() {
		SQLiteDatabase database = helper.getReadableDatabase();
		List<BrowingRecordBean> lists = new ArrayList<BrowingRecordBean>();

		// 查询的简单用法
		Cursor cursor = database.query("browingrecord", new String[] { "gid", "time" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			BrowingRecordBean browingRecordBean = new BrowingRecordBean();
			// Index 0 and 1 follow the projection order above: gid, then time.
			browingRecordBean.setGid(cursor.getString(0));
			browingRecordBean.setTime(cursor.getString(1));
			lists.add(browingRecordBean);
		}
		cursor.close();
		return lists;
	}
}
