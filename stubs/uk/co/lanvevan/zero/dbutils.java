// Stand-in for the toolkit's database helper library module, compiled into the app package as a code
// module: rows in and out of an SQL database as maps and string arrays, and the db file copied from the
// app's assets. Own code, written from this app's callers; values always go in as SQL parameters.
package uk.co.lanvevan.zero;

import android.database.Cursor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.sql.SQL;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class dbutils {

    public static String _process_globals() throws Exception {
        return "";
    }

    /** The internal dir; the named db is first copied there from the assets when it is missing. */
    public static String getDbFilePath(BA _ba, String _filename, boolean _copyifmissing) throws Exception {
        java.io.File dir = _ba.getContext().getFilesDir();
        java.io.File target = new java.io.File(dir, _filename);
        if (_copyifmissing && !target.exists()) {
            try (InputStream in = _ba.getContext().getAssets().open(_filename);
                    OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return dir.getAbsolutePath();
    }

    /** Inserts each map of the list (column to value) as one row. */
    public static String _insertrows(BA _ba, SQL _sql, String _table, List _rows) throws Exception {
        // Each row runs as its own statement with no transaction. DBUtils.InsertMaps differs: it
        // wraps all the inserts in one transaction and rolls them back when one fails.
        for (int i = 0; i < _rows.getSize(); i++) {
            java.util.Map<?, ?> row = asMap(_rows.Get(i));
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List args = new List();
            args.Initialize();
            for (java.util.Map.Entry<?, ?> e : row.entrySet()) {
                if (cols.length() > 0) {
                    cols.append(", ");
                    marks.append(", ");
                }
                cols.append('[').append(e.getKey()).append(']');
                marks.append('?');
                args.Add(e.getValue());
            }
            _sql.ExecNonQuery2("INSERT INTO [" + _table + "] (" + cols + ") VALUES (" + marks + ")", args);
        }
        return "";
    }

    /** Sets one column to a new value in the rows that match every column = value pair of the map. */
    public static String _updaterows(BA _ba, SQL _sql, String _table, String _field, Object _newvalue, Map _where)
            throws Exception {
        List args = new List();
        args.Initialize();
        args.Add(_newvalue);
        _sql.ExecNonQuery2("UPDATE [" + _table + "] SET [" + _field + "] = ?" + where(_where, args), args);
        return "";
    }

    /** Deletes the rows that match every column = value pair of the map. */
    public static String _deleterows(BA _ba, SQL _sql, String _table, Map _where) throws Exception {
        List args = new List();
        args.Initialize();
        _sql.ExecNonQuery2("DELETE FROM [" + _table + "]" + where(_where, args), args);
        return "";
    }

    /** The rows of the query, each as a String[] of its columns; a limit of 0 reads them all. */
    public static List _queryrows(BA _ba, SQL _sql, String _query, String[] _args, int _limit) throws Exception {
        List rows = new List();
        rows.Initialize();
        Cursor c = (Cursor) _sql.ExecQuery2(_query, _args);
        try {
            while ((_limit <= 0 || rows.getSize() < _limit) && c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                rows.Add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /** Creates the table (when it is not there) with the columns and types of the map. */
    public static String _createtable(BA _ba, SQL _sql, String _table, Map _fieldsandtypes, String _primarykey)
            throws Exception {
        StringBuilder cols = new StringBuilder();
        for (java.util.Map.Entry<?, ?> e : asMap(_fieldsandtypes).entrySet()) {
            if (cols.length() > 0) {
                cols.append(", ");
            }
            cols.append('[').append(e.getKey()).append("] ").append(e.getValue());
            if (String.valueOf(e.getKey()).equals(_primarykey)) {
                cols.append(" PRIMARY KEY");
            }
        }
        _sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS [" + _table + "] (" + cols + ")");
        return "";
    }

    public static String _droptable(BA _ba, SQL _sql, String _table) throws Exception {
        _sql.ExecNonQuery("DROP TABLE IF EXISTS [" + _table + "]");
        return "";
    }

    /** " WHERE [a] = ? AND [b] = ?" for the map's pairs (nothing for an empty map); the values go into args. */
    private static String where(Map _where, List args) {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<?, ?> e : asMap(_where).entrySet()) {
            sb.append(sb.length() == 0 ? " WHERE [" : " AND [").append(e.getKey()).append("] = ?");
            args.Add(e.getValue());
        }
        return sb.toString();
    }

    private static java.util.Map<?, ?> asMap(Object o) {
        return (java.util.Map<?, ?>) (o instanceof Map ? ((Map) o).getObject() : o);
    }
}
