/*
 * Shows the contents of one folder as a clickable list and lets the user walk the directory tree.
 * The constructor and updateFolder both read the folder through the same filter, add a "..." entry
 * at the top unless the folder is the storage base path, and report the folder to the IFolder
 * callback. A click on a folder or on "..." goes through checkFile, which turns "..." into the
 * parent folder and falls back when a folder can't be listed. A click on a file highlights its row
 * and hands the file to IFolder.selectFile.
 */
package it.obvedor.wycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wycash.R;
import it.obvedor.wycash.controllers.FileManagerController;
import it.obvedor.wycash.evalue.FileFilterType;
import it.obvedor.wycash.interfaces.explorer.IFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the contents of one folder; unless the folder is the storage base path, a "..."
 * entry at index 0 leads one level up, shifting all real entries by one.
 */
public class FileExplorerAdpter extends RecyclerView.Adapter<FileExplorerAdpter.ViewHolder> implements View.OnClickListener {

    /**
     * Entries in display order; index 0 is the "..." entry whenever the folder is not the storage
     * base path, so positions and row tags count it.
     */
    private final ArrayList<File> files;
    private File folderLoaded;
    private final Context mContext;
    /**
     * Index of the highlighted file row, or -1 for none; it goes back to -1 whenever a new folder
     * is loaded.
     */
    private int selected;
    private final FileFilterType fileFilterType;
    private final IFolder iFolder;
    private final FileManagerController fileManagerController;

    /**
     * Returns null for an out-of-range position instead of throwing; onBindViewHolder and onClick
     * rely on this.
     */
    private File getItem(int position) {
        if (files.size() > position && position >= 0)
            return files.get(position);
        return null;
    }

    public FileExplorerAdpter(Context mContext, File folderLoaded, FileFilterType fileFilterType, IFolder iFolder) {
        this.fileFilterType = fileFilterType;
        this.iFolder = iFolder;
        this.mContext = mContext;
        this.folderLoaded = folderLoaded;
        this.fileManagerController = FileManagerController.getInstance(this.mContext);
        File[] listed;
        // Any filter other than ALL keeps only what the switch accepts: FOLDER keeps directories,
        // and every other value keeps nothing.
        if (!fileFilterType.equals(FileFilterType.ALL)) {
            listed = folderLoaded.listFiles(pathname -> {
                switch (fileFilterType) {
                    case FOLDER:
                        return pathname.isDirectory();
                    default:
                        return false;
                }
            });
        } else
            listed = folderLoaded.listFiles();
        // listFiles returns null when the folder can't be read, so an unreadable folder gives an
        // empty list, plus the "..." entry.
        files = listed != null ? new ArrayList<>(Arrays.asList(listed)) : new ArrayList<>();
        selected = -1;
        this.iFolder.updateFolder(folderLoaded);
        // Appending the separator lets a path such as /x/y match a base path stored as /x/y/; the
        // comparison ignores case.
        if (!(this.folderLoaded.getAbsolutePath() + File.separator).equalsIgnoreCase(fileManagerController.getStorageBasePath()))
            this.files.add(0, new File(this.folderLoaded, "..."));
    }


    public FileExplorerAdpter(Context mContext, String mStringPath, FileFilterType fileFilterType, IFolder iFolder) {
        this(mContext,new File(mStringPath),fileFilterType, iFolder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file_explorer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileExplorerAdpter.ViewHolder holder, int position) {
        final File item = getItem(position);
        if (item != null) {
            holder.txtName.setText(item.getName());
            holder.imgTipo.setImageDrawable(mContext.getResources().getDrawable(getImageTipo(item)));
            holder.llFile.setTag(position);
            holder.llFile.setOnClickListener(this);
            // The color is set on every bind, so a recycled view never keeps another row's
            // highlight.
            holder.llFile.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectRow : R.color.transparent));
        }
    }

    /**
     * Clears the highlight by rebinding the row that was selected before.
     */
    public void resetSelected() {
        int tempSelected = selected;
        selected = -1;
        notifyItemChanged(tempSelected);
        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onClick(View v) {
        int tempSelected = selected;
        // The tag is the adapter position stored in onBindViewHolder.
        selected = (Integer) v.getTag();
        final File mFileOrDir = getItem(selected);
        if (mFileOrDir != null) {
            // The "..." entry normally does not exist on disk, so isDirectory is false for it, and
            // the name check is what sends it to the parent folder.
            if (mFileOrDir.isDirectory() || mFileOrDir.getName().equals("...")) {
                updateFolder(mFileOrDir);
            } else {
                iFolder.selectFile(mFileOrDir);
                notifyItemChanged(tempSelected);
                notifyItemChanged(selected);
            }
        }
    }


    public void reloadFolder() {
        updateFolder(folderLoaded);
    }

    /**
     * Loads a new folder in place. Nothing changes if checkFile yields null or the folder can't be
     * listed, so the old contents stay on screen.
     */
    public void updateFolder(File mFile) {
        File mFileOrDir = checkFile(mFile);
        if (mFileOrDir != null && mFileOrDir.listFiles() != null) {
            files.clear();
            if (!fileFilterType.equals(FileFilterType.ALL)) {
                files.addAll(Arrays.asList(mFileOrDir.listFiles(pathname -> {
                    switch (fileFilterType) {
                        case FOLDER:
                            return pathname.isDirectory();
                        default:
                            return false;
                    }
                })));
            } else
                files.addAll(Arrays.asList(mFileOrDir.listFiles()));
            selected = -1;
            if (!(mFileOrDir.getAbsolutePath() + File.separator).equalsIgnoreCase(fileManagerController.getStorageBasePath()))
                files.add(0, new File(mFileOrDir, "..."));
            this.folderLoaded = mFileOrDir;
            iFolder.updateFolder(folderLoaded);
            notifyDataSetChanged();
        }
    }

    /**
     * Maps a clicked entry to the folder to open. For "..." inside /a/b, new File(/a/b, "...") has
     * parent /a/b and grandparent /a, which is one level up. If that target can't be listed, a
     * recursive call climbs one more level. A non-"..." folder named "emulated" that can't be
     * listed is replaced by the storage base path. Any other result is returned as it is, and
     * updateFolder rejects it if it still can't be listed.
     */
    private File checkFile(File mFileOrDir) {
        if (mFileOrDir == null)
            return mFileOrDir;
        boolean checkSubFile = false;
        if (mFileOrDir.getName().equals("..."))
            checkSubFile = true;
        if (checkSubFile)
            mFileOrDir = mFileOrDir.getParentFile().getParentFile();
        if (mFileOrDir != null && mFileOrDir.listFiles() == null) {
            if (checkSubFile)
                return checkFile(mFileOrDir.getParentFile());
            else if (mFileOrDir.getName().equalsIgnoreCase("emulated"))
                return new File(fileManagerController.getStorageBasePath());
        }
        return mFileOrDir;
    }

    /**
     * Picks the icon from the text after the last dot, compared case-sensitively. "report.pdf"
     * gives the PDF icon, while "REPORT.PDF" and "notes" (no dot, so the whole name is used) give
     * the generic icon. Anything that is not a regular file gives the folder icon, including "..."
     * unless a file by that name exists.
     */
    private int getImageTipo(File mFile) {
        if (mFile.isFile()) {
            String[] tmpArray = mFile.getName().split("\\.");
            String fileType = tmpArray[tmpArray.length - 1].trim();
            switch (fileType) {
                case "pdf":
                    return R.drawable.ic_file_pdf;
                default:
                    return R.drawable.ic_generic_file;
            }
        } else {
            return R.drawable.ic_file_folder;
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgTipo;
        private final LinearLayout llFile;
        private final AppCompatTextView txtName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgTipo = itemView.findViewById(R.id.imgTipo);
            llFile = itemView.findViewById(R.id.llFile);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }

    public File getFolderLoaded() {
        return folderLoaded;
    }
}
