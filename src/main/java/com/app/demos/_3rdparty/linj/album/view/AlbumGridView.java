/*
 * GridView of square picture cells backed by its inner AlbumViewAdapter, which reads the selection
 * and edit flag from the grid. Selection is a set of paths, toggled in performItemClick or changed
 * in bulk. After every change refresh redraws the cells and passes a copy of the set to the
 * listener. Thumbnails are downsampled by a power of two and kept in an LRU cache keyed by path.
 */
package com.app.demos._3rdparty.linj.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A grid of pictures given by file path. In edit mode each cell shows a check mark and a tap
 * toggles its selection (the listener gets the whole selection); outside it taps go to the
 * grid's OnItemClickListener. Each cell view carries its path as its tag.
 */
public class AlbumGridView extends GridView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Set<String> items);
    }

    private static final int CHECKED_COLOR = Color.rgb(0x2E, 0xB8, 0x5C);

    private boolean mEditable;
    private OnCheckedChangeListener mListener;
    /**
     * Insertion-ordered, so getSelectedItems lists paths in the order they were chosen. A path
     * appears only once even if the list holds it twice.
     */
    private final Set<String> mSelected = new LinkedHashSet<>();
    /**
     * The limit is counted in bytes, at most 8 MiB, because sizeOf returns each bitmap's byte
     * count.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public AlbumGridView(Context context) {
        this(context, null);
    }

    public AlbumGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public AlbumGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String ns = "http://schemas.android.com/apk/res/android";
        // Defaults of three stretched columns with a 3 dp gap apply only when the XML leaves
        // numColumns unset.
        if (attrs == null || attrs.getAttributeValue(ns, "numColumns") == null) {
            int gap = (int) (3 * context.getResources().getDisplayMetrics().density);
            setNumColumns(3);
            setHorizontalSpacing(gap);
            setVerticalSpacing(gap);
            setStretchMode(STRETCH_COLUMN_WIDTH);
        }
    }

    /** Enters or leaves edit mode; either way the selection starts empty. */
    public void setEditable(boolean editable, OnCheckedChangeListener listener) {
        mEditable = editable;
        mListener = listener;
        // Cleared in both directions, so leaving edit mode also drops the selection and tells the
        // new listener about an empty set.
        mSelected.clear();
        refresh();
    }

    public boolean getEditable() {
        return mEditable;
    }

    public void selectAll(OnCheckedChangeListener listener) {
        mListener = listener;
        if (getAdapter() instanceof AlbumViewAdapter) {
            // Paths already selected stay selected; the set ignores duplicates.
            mSelected.addAll(((AlbumViewAdapter) getAdapter()).getmPaths());
        }
        refresh();
    }

    public void unSelectAll(OnCheckedChangeListener listener) {
        mListener = listener;
        mSelected.clear();
        refresh();
    }

    /** A copy of the selected paths, in the order they were selected. */
    public Set<String> getSelectedItems() {
        return new LinkedHashSet<>(mSelected);
    }

    private void refresh() {
        if (getAdapter() instanceof AlbumViewAdapter) {
            ((AlbumViewAdapter) getAdapter()).notifyDataSetChanged();
        }
        if (mListener != null) {
            // The listener gets a copy, so changing it does not affect the grid's selection.
            mListener.onCheckedChanged(getSelectedItems());
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mEditable && getAdapter() instanceof AlbumViewAdapter) {
            String path = ((AlbumViewAdapter) getAdapter()).getItem(position);
            // remove returns false when the path was not selected, so one tap adds it and the next
            // tap removes it.
            if (!mSelected.remove(path)) {
                mSelected.add(path);
            }
            refresh();
        }
        // The superclass runs in both modes, so an OnItemClickListener is also told of taps made
        // in edit mode.
        return super.performItemClick(view, position, id);
    }

    private Bitmap loadThumb(String path, int size) {
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        int sample = 1;
        // Doubles the sample while both sides would still be at least size. For example, 4000x3000
        // with size 240 stops at 8, giving 500x375, because at 16 the height would be 187.
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        // New options are made so that inJustDecodeBounds from the first pass is not carried over.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        bitmap = decode(path, opts);
        if (bitmap != null) {
            // The cache key is the path only, so a path is decoded once and later calls return the
            // same bitmap, whatever size they ask for.
            mCache.put(path, bitmap);
        }
        return bitmap;
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        // Try-with-resources closes the stream on every path out. A missing file raises
        // FileNotFoundException, which is an IOException, so it gives null.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An inner class, because it reads mSelected, mEditable and loadThumb from its grid. It
     * therefore has to be created through a grid instance.
     */
    public class AlbumViewAdapter extends BaseAdapter {

        private final List<String> mPaths;

        public AlbumViewAdapter(List<String> paths) {
            this.mPaths = paths;
        }

        /** The live list shown; change it and call notifyDataSetChanged. */
        public List<String> getmPaths() {
            return mPaths;
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public String getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its old state, so the picture, check mark and alpha below are
            // all set again on every call.
            Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(getContext());
            String path = mPaths.get(position);
            // The path is stored as the view's tag so that click handlers can find the file from
            // the cell.
            cell.setTag(path);
            Bitmap bitmap = loadThumb(path, 240);
            if (bitmap != null) {
                cell.image.setImageBitmap(bitmap);
            } else {
                cell.image.setImageDrawable(null);
            }
            boolean checked = mSelected.contains(path);
            // The check mark appears only in edit mode, and the image is dimmed only for cells
            // that are both in edit mode and checked.
            cell.check.setVisibility(mEditable ? View.VISIBLE : View.GONE);
            cell.check.setText(checked ? "✓" : "");
            ((GradientDrawable) cell.check.getBackground()).setColor(checked ? CHECKED_COLOR : 0x66000000);
            cell.image.setAlpha(mEditable && checked ? 0.7f : 1f);
            return cell;
        }
    }

    /** A square cell: the picture, with the check mark in its top right corner. */
    private static class Cell extends FrameLayout {
        final ImageView image;
        final TextView check;

        Cell(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5));
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            check = new TextView(context);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            check.setTextSize(14);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(Math.max(1, (int) (1.5f * density)), Color.WHITE);
            check.setBackground(circle);
            int size = (int) (24 * density);
            LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
            lp.setMargins(0, (int) (4 * density), (int) (4 * density), 0);
            addView(check, lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed for both sides, so every cell is as tall as it is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
