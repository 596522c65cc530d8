/*
 * Shows a Drive FileList as RecyclerView rows, each with a number, a name, a size and restore and
 * delete buttons. Both buttons first open a confirmation dialog. On confirmation they ask
 * GoogleDriveHelper for a FileGDriveRequest, which is null when a precondition fails. Restore then
 * downloads the file into the app's external backup folder and hands it to BackupActivityHelper;
 * delete removes it on Drive and drops it from the list. The adapter keeps the FileList it was
 * given and removes deleted entries from it directly, while updateList replaces it whole.
 */
package com.lormevel.pribadiku.helper.gdrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.uihelper.BackupActivityHelper;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

public class GDriveListAdapter extends RecyclerView.Adapter<GDriveListAdapter.VHGDrive> {
    GoogleDriveHelper googleDriveHelper;
    private final BackupActivityHelper backupActivityHelper;
    /**
     * Null until one is supplied, and getItemCount then reports zero. Delete removes entries from
     * the list this same object returns.
     */
    FileList fileList;

    public GDriveListAdapter(GoogleDriveHelper googleDriveHelper, BackupActivityHelper backupActivityHelper, FileList fileList) {
        this.googleDriveHelper = googleDriveHelper;
        this.backupActivityHelper = backupActivityHelper;
        this.fileList = fileList;
    }

    @NonNull
    @Override
    public VHGDrive onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gdrive_items_layout, parent, false);
        return new VHGDrive(view);
    }

    /**
     * Runs after each confirmed restore, whether or not a request could be made, and after each
     * delete callback, whether it succeeded or not.
     */
    final void showAdsRestore(Context context) {
        MainActivity.main().admobHelper.initializeAdFullscreen(context.getString(R.string.restore_full_ads));
    }

    @Override
    public void onBindViewHolder(@NonNull final VHGDrive holder, int position) {
        // Every occurrence of the current username followed by an underscore is dropped from the
        // shown name, e.g. user "user1" sees "user1_backup.db" as "backup.db". The name is
        // captured at bind time for the dialog text.
        final String fileName = fileList.getFiles().get(position).getName().replace(App.USER_DATA.getUsername()+"_", "");
        // Rows are numbered from 1, so position 0 shows "1.".
        holder.tvNumber.setText((position+1)+".");
        holder.tvFileName.setText(fileName);
        holder.tvFileSize.setText(fileList.getFiles().get(position).getSize()+"B");
        holder.btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DialogHelper.ConfirmationDialog confirmationDialog = new DialogHelper.ConfirmationDialog(view.getContext(), new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveListener() {
                        // The position is read again at confirmation time, because rows may have
                        // moved since this holder was bound.
                        final int position = holder.getBindingAdapterPosition();
                        // The download target is backup/<Drive name> under the app's external
                        // files subdirectory KeuanganPribadi. It keeps the full Drive name,
                        // including the username prefix.
                        final java.io.File fileTemp = new java.io.File(view.getContext().getExternalFilesDir("/KeuanganPribadi"), "/backup/" + fileList.getFiles().get(position).getName());
                        // the request is null when play services, an account or the network is missing
                        FileGDriveRequest request = googleDriveHelper.getFileGDriveRequest();
                        // With no request nothing is downloaded. The helper has already started
                        // the matching recovery: the Play Services dialog, account choice, or an
                        // error to its listener.
                        if (request != null) {
                            request.downloadFile(fileList.getFiles().get(position).getId(), fileTemp, new GoogleDriveListener.GoogleDriveDownloaded() {
                                @Override
                                public void onDownloadedFile(boolean status, java.io.File file) {
                                    // The restore runs only on a reported success. An exception
                                    // from restoreDataFromFile is only printed, so this path shows
                                    // the user no error.
                                    if (status) {
                                        try {
                                            backupActivityHelper.restoreDataFromFile(file);
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        showAdsRestore(view.getContext());
                    }
                });
                confirmationDialog.show("Restore File", "Apakah Anda yakin akan mengembalikan data dari " + fileName + "?", "Batal", "Restore");
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DialogHelper.ConfirmationDialog confirmationDialog = new DialogHelper.ConfirmationDialog(view.getContext(), new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveListener() {
                        // Unlike restore, delete checks for a request before it reads the
                        // position. It stops without showing an ad when either one is unavailable.
                        FileGDriveRequest request = googleDriveHelper.getFileGDriveRequest();
                        if (request == null) {
                            return;
                        }
                        final int position = holder.getBindingAdapterPosition();
                        // NO_POSITION means the row was removed or is not laid out. Indexing the
                        // list with it would throw.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The File object is captured now, so the callback removes this exact
                        // entry even if positions shift while the request runs.
                        final File driveFile = fileList.getFiles().get(position);
                        request.deleteFile(driveFile.getId(), new GoogleDriveListener.GoogleDriveDeleted() {
                            @Override
                            public void onDeletedFile(boolean status) {
                                // The local list drops the deleted file only when status reports
                                // success.
                                if (status) {
                                    fileList.getFiles().remove(driveFile);
                                    // A full refresh is needed because every row below the removed
                                    // one shows position+1 and must be renumbered.
                                    notifyDataSetChanged();
                                }
                                showAdsRestore(view.getContext());
                            }
                        });
                    }
                });
                confirmationDialog.show("Hapus File", "Apakah Anda yakin akan menghapus file backup " + fileName + "?", "Batal", "Hapus");
            }
        });
    }

    @Override
    public int getItemCount() {
        if (fileList == null)
            return 0;
        // Once fileList is set, getFiles() is expected to be non-null.
        return fileList.getFiles().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes whenever a row before it is removed.
        return position;
    }

    /**
     * Replaces the whole list reference and redraws every row. Passing null empties the view.
     */
    public void updateList(FileList fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * Holds the five views of gdrive_items_layout, looked up once for each inflated row.
     */
    static class VHGDrive extends RecyclerView.ViewHolder {
        private TextView tvNumber, tvFileName, tvFileSize;
        private ImageButton btnRestore,btnDelete;
        VHGDrive(View v) {
            super(v);
            tvNumber = v.findViewById(R.id.no_gdrive_item);
            tvFileName = v.findViewById(R.id.nama_gdrive_item);
            tvFileSize = v.findViewById(R.id.file_size_gdrive_item);
            btnRestore = v.findViewById(R.id.restore_gdrive_item);
            btnDelete = v.findViewById(R.id.delete_gdrive_item);
        }
    }
}
