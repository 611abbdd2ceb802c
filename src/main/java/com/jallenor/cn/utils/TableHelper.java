package com.jallenor.cn.utils;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * Creates and drops the tables of the @Table classes. Each @Column field is a column of its type
 * (none when it names none; SQLite ignores lengths); the @Id field is the primary key, and an int
 * one counts up by itself, because DAOBase leaves int ids out when it creates a row.
 */
public class TableHelper {

    public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(clazz)).append(" (");
            String separator = "";
            for (Field field : clazz.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                sql.append(separator).append(column.name());
                if (field.isAnnotationPresent(Id.class)) {
                    Class<?> type = field.getType();
                    sql.append(type == int.class || type == Integer.class
                            ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                            : " " + column.type() + " PRIMARY KEY");
                } else {
                    sql.append(' ').append(column.type());
                }
                separator = ", ";
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    public static void dropTablesByClasses(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
        }
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getAnnotation(Table.class).name();
    }
}
