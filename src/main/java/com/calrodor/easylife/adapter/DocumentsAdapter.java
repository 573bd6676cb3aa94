/*
 * Renders a list of documents, each row showing a title and a nested horizontal RecyclerView of
 * that document's files, backed by its own GalleryAdapter. The isUpload flag and the canEditDoc
 * string are passed down to every GalleryAdapter, so both levels decide the same way whether files
 * may be added or deleted. In upload mode with editing allowed, the row's controls call back into
 * the hosting UploadDocumentsActivity with the row position. One control picks a file and the
 * other sends the document's files to the server.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.R;
import com.calrodor.easylife.UploadDocumentsActivity;
import com.calrodor.easylife.model.Document;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {


    private Context context;
    private ArrayList<Document> documents = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private GalleryAdapter galleryAdapter;
    /**
     * False for read-only viewing; together with canEditDoc it decides whether the select and
     * upload controls appear.
     */
    private boolean isUpload;
    /**
     * Edit permission held as text; only "1" after trimming grants editing, as checked by
     * canEditDocs.
     */
    private String canEditDoc;

    public DocumentsAdapter(Context context, ArrayList<Document> documents, boolean isUpload, String canEditDoc) {
        this.context = context;
        this.documents = documents;
        this.isUpload = isUpload;
        this.canEditDoc = canEditDoc;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.title.setText(documents.get(position).title);
            // A new layout manager and GalleryAdapter are made on every bind because a recycled
            // holder may have shown a different document; the fields only keep the most recent
            // ones.
            layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerview.setLayoutManager(layoutManager);
            galleryAdapter = new GalleryAdapter(this.context, documents.get(position), position, isUpload, canEditDoc);
            holder.recyclerview.setAdapter(galleryAdapter);
            // The action row with the upload control is shown only when the document already has
            // files, and the check below can still hide it.
            if (documents.get(position).files.size() <= 0) {
                holder.linearlayout_action.setVisibility(View.GONE);
            } else {
                holder.linearlayout_action.setVisibility(View.VISIBLE);
            }
            if (canEditDocs()) {
                holder.selectfile.setVisibility(View.VISIBLE);
            } else {
                holder.selectfile.setVisibility(View.GONE);
            }
            // In view mode, or when the documents may not be edited, both controls are hidden.
            if (!isUpload || !canEditDocs()) {
                holder.linearlayout_action.setVisibility(View.GONE);
                holder.selectfile.setVisibility(View.GONE);
            } else {
                holder.selectfile.setVisibility(View.VISIBLE);
                // Precondition: in this branch the context must be an UploadDocumentsActivity,
                // since both click handlers cast it. The cast runs at click time, outside this
                // method's try block.
                holder.selectfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.linearlayout_action.setVisibility(View.VISIBLE);
                        ((UploadDocumentsActivity) context).displayPic(position);
                    }
                });
                holder.upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // INVISIBLE hides the action row but keeps its space, unlike the GONE used
                        // elsewhere in this method.
                        holder.linearlayout_action.setVisibility(View.INVISIBLE);
                        Log.d("file size to upload ", documents.get(position).files.size() + " ");
                        ((UploadDocumentsActivity) context).uploadtoFTP(position, documents.get(position).files);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, selectfile, upload;
        RecyclerView recyclerview;
        LinearLayout linearlayout_action;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            selectfile = itemView.findViewById(R.id.selectfile);
            recyclerview = itemView.findViewById(R.id.recyclerview);
            upload = itemView.findViewById(R.id.upload);
            linearlayout_action = itemView.findViewById(R.id.linearlayout_action);
        }
    }

    /**
     * True only for a non-null value equal to "1" after trimming: " 1 " gives true, while "0", ""
     * and null give false.
     */
    private boolean canEditDocs() {
        if (canEditDoc != null && canEditDoc.trim().equals("1")) {
            return true;
        } else {
            return false;
        }
    }

}
