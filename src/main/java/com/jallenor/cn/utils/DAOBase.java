/*
 * Generic reflection-based data access for one entity class T, used by subclassing with a concrete
 * type argument. The constructor resolves T, its table name from @Table and the id column from the
 * @Id field's @Column name; these three values drive every query and write. Reads turn each cursor
 * row into a new T by matching @Column names, and writes turn @Column fields into ContentValues as
 * strings. Each public call opens the helper's writable database into the shared mSQLiteDatabase
 * field and closes it in finally, so calls on one instance share that field.
 */
package com.jallenor.cn.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.List;

public class DAOBase<T>
{
	@SuppressWarnings("unused")
	private static final String CREATE = "create";
	private static final String QUERY = "select";
	@SuppressWarnings("unused")
	private static final String UPDATE = "update";
	@SuppressWarnings("unused")
	private static final String DELETE = "delete";
	private SQLiteOpenHelper mSQLiteOpenHelper;
	/**
	 * Set at the start of each operation and closed at its end, so between calls it holds a closed
	 * handle.
	 */
	private SQLiteDatabase mSQLiteDatabase;
	private Class<T> mClass;
	private String mTableName;
	private String mIdColumn;
	
	@SuppressWarnings("unchecked")
	public DAOBase(SQLiteOpenHelper pSQLiteOpenHelper)
	{
		mSQLiteOpenHelper = pSQLiteOpenHelper;
		mClass = null;
		// getClass() is the runtime subclass, e.g. ShopCartDao, whose generic superclass
		// DAOBase<ShopGoodsEntity> yields ShopGoodsEntity. A plain DAOBase instance has a
		// non-parameterized superclass, so mClass stays null and the annotation check below throws
		// NullPointerException.
		Class<?> _class = getClass();
		Type _genType = _class.getGenericSuperclass();
		if (_genType instanceof ParameterizedType)
		{
			Type[] _types = ((ParameterizedType) _genType).getActualTypeArguments();
			mClass = (Class<T>) _types[0];//获得泛型类型的实际类
		}
		
		if (mClass.isAnnotationPresent(Table.class))
		{
			Table _table = (Table) mClass.getAnnotation(Table.class);
			mTableName = _table.name();
		}
		Field[] _fields = mClass.getDeclaredFields();
		for (Field field : _fields)
		{
			// An @Id field must also carry @Column, otherwise _column is null and the constructor
			// throws.
			if (field.isAnnotationPresent(Id.class))
			{
				Column _column = (Column) field.getAnnotation(Column.class);
				mIdColumn = _column.name();
			}
		}
	}
	
	/**
	 * Called afresh by each operation; on first open the helper creates or upgrades the database.
	 */
	private SQLiteDatabase getDatabase()
	{
		return mSQLiteOpenHelper.getWritableDatabase();
	}
	
	/**
	 * Looks up one row by id: with id column "id" and pId "5", the selection is "id = ?" bound to
	 * "5". Returns the first mapped row, or null when nothing matched or the query failed, because
	 * query then returns an empty list.
	 */
	public T get(String pId)
	{
		String _selection = this.mIdColumn + " = ?";
		String[] _selectionArgs =
		{ pId };
		List<T> _list = query(null, _selection, _selectionArgs, null, null, null, null);
		return (T) (_list != null && _list.size() > 0 ? _list.get(0) : null);
	}
	
	public List<T> getAll()
	{
		return query(null, null, null, null, null, null, null);
	}
	
	/**
	 * Arguments go straight to SQLiteDatabase.query, and null columns selects all of them. Any
	 * exception is swallowed, so the caller gets the rows mapped before the failure, possibly
	 * none, and cannot tell an error from an empty result.
	 */
	public List<T> query(String[] pColumns, String pSelection, String[] pSelectionArgs, String pGroupBy, String pHaving, String pOrderBy, String pLimit)
	{
		List<T> _list = new ArrayList<T>();
		Cursor _cursor = null;
		try
		{
			this.mSQLiteDatabase = getDatabase();
			_cursor = this.mSQLiteDatabase.query(this.mTableName, pColumns, pSelection, pSelectionArgs, pGroupBy, pHaving, pOrderBy, pLimit);
			getListFromCursor(_list, _cursor);
		}
		catch (Exception _e)
		{
		}
		finally
		{
			if (_cursor != null)
			{
				_cursor.close();
			}
			if (mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
		return _list;
	}
	
	/**
	 * pSql is only the part after the table name: "where count > ?" becomes "select * from <table>
	 * where count > ?".
	 */
	public List<T> query(String pSql, String[] pSelectionArgs)
	{
		List<T> _list = new ArrayList<T>();
		Cursor _cursor = null;
		try
		{
			this.mSQLiteDatabase = getDatabase();
			_cursor = this.mSQLiteDatabase.rawQuery("select * from " + mTableName + " " + pSql, pSelectionArgs);
			getListFromCursor(_list, _cursor);
		}
		catch (Exception _e)
		{
		}
		finally
		{
			if (_cursor != null)
			{
				_cursor.close();
			}
			if (mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
		return _list;
	}
	
	public List<T> rawQuery(String pSql, String[] pSelectionArgs)
	{
		List<T> _list = new ArrayList<T>();
		Cursor _cursor = null;
		try
		{
			this.mSQLiteDatabase = getDatabase();
			_cursor = this.mSQLiteDatabase.rawQuery(pSql, pSelectionArgs);
			getListFromCursor(_list, _cursor);
		}
		catch (Exception _e)
		{
		}
		finally
		{
			if (_cursor != null)
			{
				_cursor.close();
			}
			if (mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
		return _list;
	}
	
	/**
	 * Maps every remaining row to a fresh T, so T needs a no-argument constructor that newInstance
	 * can reach.
	 */
	private void getListFromCursor(List<T> pList, Cursor pCursor) throws IllegalAccessException, InstantiationException
	{
		while (pCursor.moveToNext())
		{
			T _entity = (T) mClass.newInstance();
			Field[] _fields = mClass.getDeclaredFields();
			for (Field field : _fields)
			{
				if (field.isAnnotationPresent(Column.class))
				{
					Column _column = (Column) field.getAnnotation(Column.class);
					field.setAccessible(true);
					Class<?> _fieldType = field.getType();
					// A field whose column is absent from the result keeps its default value,
					// which lets partial projections work.
					int _columnIndex = pCursor.getColumnIndex(_column.name());
					if (_columnIndex < 0) continue;
					// Only int, short, long, float and double (primitive or boxed), String, byte[]
					// and primitive char are copied; any other field type, such as boolean or
					// Character, keeps its default.
					if (int.class == _fieldType || Integer.class == _fieldType)
					{
						int _fieldValue = pCursor.getInt(_columnIndex);
						field.set(_entity, Integer.valueOf(_fieldValue));
					}
					else
					{
						if (short.class == _fieldType || Short.class == _fieldType)
						{
							short _fieldValue = pCursor.getShort(_columnIndex);
							field.set(_entity, Short.valueOf(_fieldValue));
						}
						else
						{
							if (long.class == _fieldType || Long.class == _fieldType)
							{
								long _fieldValue = pCursor.getLong(_columnIndex);
								field.set(_entity, Long.valueOf(_fieldValue));
							}
							else
							{
								if (float.class == _fieldType || Float.class == _fieldType)
								{
									float _fieldValue = pCursor.getFloat(_columnIndex);
									field.set(_entity, Float.valueOf(_fieldValue));
								}
								else
								{
									if (double.class == _fieldType || Double.class == _fieldType)
									{
										double _fieldValue = pCursor.getDouble(_columnIndex);
										field.set(_entity, Double.valueOf(_fieldValue));
									}
									else
									{
										if (String.class == _fieldType)
										{
											String _fieldValue = pCursor.getString(_columnIndex);
											field.set(_entity, _fieldValue);
										}
										else
										{
											if (byte[].class == _fieldType)
											{
												byte[] _fieldValue = pCursor.getBlob(_columnIndex);
												field.set(_entity, _fieldValue);
											}
											else
											{
												// A char takes the first character of the text; null
												// or empty text leaves the default.
												if (char.class == _fieldType)
												{
													String _fieldValue = pCursor.getString(_columnIndex);
													if (_fieldValue != null && _fieldValue.length() > 0)
													{
														field.set(_entity, Character.valueOf(_fieldValue.charAt(0)));
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			pList.add(_entity);
		}
	}
	
	//请求删除数据
	public boolean delete(String pId, Context context)
	{
		boolean result = true;
		try {
		mSQLiteDatabase = getDatabase();
		String _where = mIdColumn + " = ?";
		String[] _whereValue = { pId };
		mSQLiteDatabase.delete(mTableName, _where, _whereValue);
		}	catch(Exception e)
		{
			result = false;		
		}
		finally
		{
			if (mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
		return result;
	}
	
	/**
	 * Appends pSql after "delete from <table> ", e.g. "where id = ?". Unlike the other methods,
	 * failures are rethrown as RuntimeException after the database is closed.
	 */
	public void delete(String pSql, String[] pSelectionArgs)
	{
		try
		{
			this.mSQLiteDatabase = getDatabase();
			this.mSQLiteDatabase.execSQL("delete from " + mTableName + " " + pSql, pSelectionArgs);
		}
		catch (Exception _e)
		{
			throw new RuntimeException(_e);
		}
		finally
		{
			if (mSQLiteDatabase != null)
			{
				mSQLiteDatabase.close();
			}
		}
	}
	
	/**
	 * Removes every row; the finally block still closes the database on the early return false.
	 */
	public boolean deleteAll()
	{
		try
		{
			this.mSQLiteDatabase = getDatabase();
			this.mSQLiteDatabase.execSQL("delete from " + this.mTableName);
		}
		catch (Exception _e)
		{
			return false;
		}
		finally
		{
			if (mSQLiteDatabase != null)
			{
				mSQLiteDatabase.close();
			}
		}
		return true;
	}
	
	public boolean update(T pEntity, Context context)
	{
		boolean result = true;
		try
		{
			mSQLiteDatabase = getDatabase();
			ContentValues _cv = new ContentValues();
			setContentValues(pEntity, _cv, "update");
			String _where = mIdColumn + " = ?";
			Object _id = _cv.get(this.mIdColumn);
			_cv.remove(mIdColumn);
			String[] _whereValue =
			{ _id.toString() };
			mSQLiteDatabase.update(this.mTableName, _cv, _where, _whereValue);
		}
		catch (Exception _e)
		{
			result = false;	
		}
		finally
		{
			if (this.mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
		return result;
	}
	
	/**
	 * pSql is the rest of the statement, e.g. "set count = ? where id = ?", appended after "update
	 * <table> "; failures are rethrown as RuntimeException.
	 */
	public void update(String pSql, String[] pSelectionArgs)
	{
		try
		{
			this.mSQLiteDatabase = getDatabase();
			this.mSQLiteDatabase.execSQL("update " + this.mTableName + " " + pSql, pSelectionArgs);
		}
		catch (Exception _e)
		{
			throw new RuntimeException(_e);
		}
		finally
		{
			if (this.mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
	}
	
	/**
	 * Returns true unless an exception was thrown or the row was not inserted.
	 */
	public boolean insert(T pEntity, Context context)
	{
		try
		{
			this.mSQLiteDatabase = getDatabase();
			ContentValues _cv = new ContentValues();
			setContentValues(pEntity, _cv, "create");
			// insert returns the new row id, or -1 on error; the early returns still pass through
			// finally, which closes the database.
			if (this.mSQLiteDatabase.insert(this.mTableName, null, _cv) == -1)
			{
				return false;
			}
		}
		catch (Exception _e)
		{
			return false;
		}
		finally
		{
			if (mSQLiteDatabase != null)
			{
				this.mSQLiteDatabase.close();
			}
		}
		return true;
	}
	
	/**
	 * Every value is stored as its toString() text, so numeric columns receive strings.
	 */
	private void setContentValues(T pEntity, ContentValues pContentValues, String pType) throws IllegalAccessException
	{
		Field[] _fields = this.mClass.getDeclaredFields();
		for (Field field : _fields)
		{
			if (field.isAnnotationPresent(Column.class))
			{
				Column _column = (Column) field.getAnnotation(Column.class);
				field.setAccessible(true);
				// Null values are dropped, so an update never sets a column to NULL. Worked cases:
				// on create an Integer id of 0 is skipped but a Long id is kept; on update every
				// non-null field, id included, is added.
				Object _fieldValue = field.get(pEntity);
				// 新建时跳过整型主键，由数据库自动生成
				if ((_fieldValue != null) && (!"create".equals(pType) || !field.isAnnotationPresent(Id.class) || ((field.getType() != int.class) && (field.getType() != Integer.class))))
				{
					pContentValues.put(_column.name(), _fieldValue.toString());
				}
			}
		}
	}
}
