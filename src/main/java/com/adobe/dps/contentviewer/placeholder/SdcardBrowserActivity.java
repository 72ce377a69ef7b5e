/*
 * A simple file browser over external storage, built as a list screen. showDirectory rebuilds two
 * parallel lists, the File entries and their labels, so a clicked position indexes both.
 * onListItemClick then either starts the reader on the picked folder or calls showDirectory again,
 * which replaces both lists and the title.
 */
package com.adobe.dps.contentviewer.placeholder;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.folioview.FolioActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders of the external storage. Picking a folder that holds a Folio.xml opens it in
 * the reader (extra "folio_dir"); picking any other folder lists its subfolders, and ".." goes up.
 */
public class SdcardBrowserActivity extends ListActivity {

    static final String FOLIO_MANIFEST = "Folio.xml";
    static final String PARENT = "..";

    /**
     * Tracked so a click can tell the ".." entry apart from a subfolder.
     */
    private File _currentDir;
    private final List<File> _entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDirectory(Environment.getExternalStorageDirectory());
    }

    void showDirectory(File dir) {
        _currentDir = dir;
        // _entries must stay index-aligned with the adapter's names; clearing both together keeps
        // position i pointing at the same folder in each.
        _entries.clear();
        List<String> names = new ArrayList<String>();
        // At the storage root there is no parent, so ".." is left out and the first subfolder
        // takes position 0.
        if (dir.getParentFile() != null) {
            _entries.add(dir.getParentFile());
            names.add(PARENT);
        }
        File[] subdirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
        // listFiles returns null when the folder cannot be read, which leaves a list with only
        // "..".
        if (subdirs != null) {
            Arrays.sort(subdirs);
            for (File subdir : subdirs) {
                _entries.add(subdir);
                // A folio folder is labelled "name (folio)" and any other folder "name/".
                names.add(new File(subdir, FOLIO_MANIFEST).isFile() ? subdir.getName() + " (folio)" : subdir.getName() + "/");
            }
        }
        setTitle(dir.getAbsolutePath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File picked = _entries.get(position);
        // The parent check makes ".." always browse upward. For example, in /sdcard/mag/issue1, if
        // /sdcard/mag holds a Folio.xml, ".." still lists it instead of opening it.
        if (new File(picked, FOLIO_MANIFEST).isFile() && !picked.equals(_currentDir.getParentFile())) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Opening folio from %s", picked);
            Intent intent = new Intent(this, FolioActivity.class);
            intent.putExtra("folio_dir", picked.getAbsolutePath());
            startActivity(intent);
        } else {
            showDirectory(picked);
        }
    }
}
