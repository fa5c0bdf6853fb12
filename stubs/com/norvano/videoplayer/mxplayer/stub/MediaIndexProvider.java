// Stand-in for the device's media index (MediaStore's video table), which Robolectric does not
// have: a ContentProvider that the start command and the tests register for the "media"
// authority. Each query lists the video files on external storage as they are at that moment;
// duration and size of MP4 files are read from their headers.
package com.norvano.videoplayer.mxplayer.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaIndexProvider extends ContentProvider {
    private static final List<String> VIDEO_FORMATS =
            Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts", "flv", "wmv");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // IDs are positions in the path-sorted listing, counted from 1, so a file's ID shifts
            // when a file sorting before it appears; MediaStore keeps a row's ID.
            rows.add(row(files.get(i), i + 1, projection));
        }
        // Only the first word of sortOrder is read, as a projected column name, with an optional
        // DESC; MediaStore takes a full SQL ORDER BY clause.
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            int column = Arrays.asList(projection).indexOf(order[0]);
            if (column >= 0) {
                Comparator<Object[]> byColumn = (a, b) -> compare(a[column], b[column]);
                rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (VIDEO_FORMATS.contains(format(child.getName()))) {
                out.add(child);
            }
        }
    }

    private static String format(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static Object[] row(File file, long id, String[] projection) {
        // Only MP4 boxes are parsed, so mkv, webm, avi and the other formats report 0 duration,
        // width and height, where MediaStore reads these for them too.
        long[] header = readMp4Header(file);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case MediaStore.Video.Media._ID: row[i] = id; break;
                case MediaStore.Video.Media.DATA: row[i] = file.getPath(); break;
                case MediaStore.Video.Media.TITLE: row[i] = dot < 0 ? name : name.substring(0, dot); break;
                case MediaStore.Video.Media.DISPLAY_NAME: row[i] = name; break;
                case MediaStore.Video.Media.DURATION: row[i] = header[0]; break;
                case MediaStore.Video.Media.WIDTH: row[i] = header[1]; break;
                case MediaStore.Video.Media.HEIGHT: row[i] = header[2]; break;
                case MediaStore.Video.Media.SIZE: row[i] = file.length(); break;
                // Uses the file's modification time; MediaStore's DATE_ADDED is when the file
                // entered the index.
                case MediaStore.Video.Media.DATE_ADDED: row[i] = file.lastModified() / 1000; break;
                case MediaStore.Video.Media.BUCKET_DISPLAY_NAME: row[i] = file.getParentFile().getName(); break;
                default: row[i] = null;
            }
        }
        return row;
    }

    /**
     * Duration in ms (from mvhd) and the first track's width and height (from tkhd); zeros for
     * what a file does not hold.
     */
    private static long[] readMp4Header(File file) {
        long[] result = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), result);
        } catch (IOException | RuntimeException e) {
            // Not an MP4 file, or a damaged one: its values stay 0.
        }
        return result;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, long[] result) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
            int headerSize = 8;
            if (size == 1) {
                size = in.readLong();
                headerSize = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerSize) return;
            long body = pos + headerSize;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, body, pos + size, result);
            } else if (type.equals("mvhd")) {
                in.seek(body);
                boolean wide = in.readUnsignedByte() == 1;
                in.skipBytes(3 + (wide ? 16 : 8));
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = wide ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                result[0] = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (type.equals("tkhd") && result[1] == 0) {
                in.seek(body);
                boolean wide = in.readUnsignedByte() == 1;
                in.skipBytes(3 + (wide ? 32 : 20) + 52);
                result[1] = (in.readInt() & 0xFFFFFFFFL) >> 16;
                result[2] = (in.readInt() & 0xFFFFFFFFL) >> 16;
            }
            pos += size;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // MediaStore accepts inserts, deletes and updates; here all three throw.
        throw new UnsupportedOperationException("The index follows the files on storage");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The index follows the files on storage");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The index follows the files on storage");
    }
}
