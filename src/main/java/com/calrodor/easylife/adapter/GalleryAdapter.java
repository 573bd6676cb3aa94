/*
 * Shows the files of one Document as a horizontal strip of thumbnails, each with a delete control
 * and a tap action. checkUpload chooses each item's picture: an image loaded with Picasso from a
 * local temp path or from the URL, or a generic document icon. onBindViewHolder then settles
 * delete visibility and click handling. It forwards deletion of server files to the hosting
 * UploadDocumentsActivity together with doc_pos, the document's index in the outer
 * DocumentsAdapter list. The adapter reads and changes the files list of the Document object
 * passed in, so a removal made here is also seen by the outer row.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.R;
import com.calrodor.easylife.UploadDocumentsActivity;
import com.calrodor.easylife.WebViewActivity;
import com.calrodor.easylife.model.Document;
import com.calrodor.easylife.utils.PDFTools;
import com.squareup.picasso.Picasso;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private Context context;
    /**
     * The Document object handed over by the outer adapter; its files list is read on every bind
     * and shortened on a local delete.
     */
    Document document = new Document();
    /**
     * Index of this document in the outer list, passed back to the activity so it knows which
     * document a deleted file belongs to.
     */
    private int doc_pos;
    private boolean isUpload;
    private String canEditDoc;

    public GalleryAdapter(Context context, Document document, int doc_pos, boolean isUpload, String canEditDoc) {
        this.context = context;
        this.document = document;
        this.isUpload = isUpload;
        this.canEditDoc = canEditDoc;
        this.doc_pos = doc_pos;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // checkUpload sets ivdelete visibility, but the block below runs afterwards and decides the
        // final state: only an editable document in upload mode can be deleted.
        checkUpload(holder, position, isUpload);

        if (isUpload && canEditDocs()) {
            holder.ivdelete.setVisibility(View.VISIBLE);
            holder.ivdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Before deleting ", document.files.size() + " ");
                    // A file with a non-empty URL is already on the server, so its deletion goes
                    // through the activity's confirmDelete. A picked file with an empty URL exists
                    // only in the list and is simply removed.
                    if (!document.files.get(position).getUrl().trim().equals("")) {
                        ((UploadDocumentsActivity) context).confirmDelete(document.files.get(position), doc_pos);
                    } else {
                        document.files.remove(position);
                    }
                    // Rebinding every item refreshes the positions that the click listeners
                    // captured, which shift after a removal.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.ivdelete.setVisibility(View.GONE);
        }
        holder.ivGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A URL counts as present only when it is non-null, non-blank and not the literal
                // text "null".
                if (document.files.get(position).getUrl() != null && !document.files.get(position).getUrl().trim().equals("") && !document.files.get(position).getUrl().trim().equals("null")) {

                    // A URL containing ".pdf" opens through PDFTools; every other file, images
                    // included, is shown in WebViewActivity through the "url" extra.
                    if (document.files.get(position).getUrl().contains(".pdf")) {
                        PDFTools.openPDF(context, Uri.parse(document.files.get(position).getUrl()));
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", document.files.get(position).getUrl());
                        context.startActivity(intent);
                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.nodocumentfound), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // Equivalent to returning document.files.size(); files must not be null.
        if (document.files.size() > 0) {
            return document.files.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivGallery, ivdelete, cancel;

        public MyViewHolder(View view) {
            super(view);
            ivGallery = view.findViewById(R.id.ivGallery);
            ivdelete = view.findViewById(R.id.ivdelete);
            cancel = view.findViewById(R.id.cancel);

        }
    }

    /**
     * Picks the thumbnail for one item and sets a first value for the delete icon, which
     * onBindViewHolder then overrides. Any exception, such as there being no file at position, is
     * printed and leaves the holder as far as it had been set.
     */
    private void checkUpload(MyViewHolder holder, int position, boolean isUpload) {

        try {
            // The image branch is taken when the lowercased URL contains an image extension
            // anywhere, or when the file has a local URI, because the final || sits outside the
            // parenthesised URL test. It is checked before the document branch, so a URL such as
            // ".../jpg/report.pdf" is treated as an image.
            if (document.files.get(position).getUrl() != null && !document.files.get(position).getUrl().trim().equals("") && (document.files.get(position).getUrl().toLowerCase().contains("jpg")
                    || document.files.get(position).getUrl().toLowerCase().contains("jpeg")
                    || document.files.get(position).getUrl().toLowerCase().contains("png")
                    || document.files.get(position).getUrl().toLowerCase().contains("gif")
                    || document.files.get(position).getUrl().toLowerCase().contains("tiff")
                    || document.files.get(position).getUrl().toLowerCase().contains("bmp"))
                    || document.files.get(position).getUri() != null) {

                // A temp path marks a locally picked file, which is loaded as is with no
                // placeholder; otherwise the server URL is loaded, scaled to 500 by 500, with a
                // loading animation.
                if (document.files.get(position).getTempPath() != null) {
                    // Clearing the background, bitmap and drawing cache first stops a recycled
                    // holder from briefly showing the previous item's picture.
                    holder.ivGallery.setBackgroundResource(0);
                    holder.ivGallery.setImageBitmap(null);
                    holder.ivGallery.destroyDrawingCache();
                    Picasso.get().load(document.files.get(position).getTempPath()).noPlaceholder().into(holder.ivGallery);
                } else {
                    holder.ivGallery.setBackgroundResource(0);
                    holder.ivGallery.setImageBitmap(null);
                    holder.ivGallery.destroyDrawingCache();
                    Picasso.get().load(document.files.get(position).getUrl()).resize(500, 500).placeholder(R.drawable.loading_animation).into(holder.ivGallery);
                }

                // This first choice shows the delete icon only in upload mode, only when editing
                // is allowed, and only for server files that have no URI.
                if (canEditDocs()) {
                    if (isUpload && document.files.get(position).getUri() == null) {
                        holder.ivdelete.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivdelete.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivdelete.setVisibility(View.GONE);
                }

            } else if (document.files.get(position).getUrl() != null && !document.files.get(position).getUrl().trim().equals("") && (document.files.get(position).getUrl().toLowerCase().contains("pdf")
                    || document.files.get(position).getUrl().toLowerCase().contains("doc")
                    || document.files.get(position).getUrl().toLowerCase().contains("docx")
                    || document.files.get(position).getUrl().toLowerCase().contains("txt")
                    || document.files.get(position).getUrl().toLowerCase().contains("xls")
                    || document.files.get(position).getUrl().toLowerCase().contains("xlsx")
                    || document.files.get(position).getUrl().toLowerCase().contains("html"))
                    || document.files.get(position).getUri() != null) {
                // A URL with a document token such as "pdf", "doc" or "html", matched
                // case-insensitively anywhere in the URL, gets the generic document icon instead
                // of a loaded preview.
                holder.ivGallery.setBackgroundResource(0);
                holder.ivGallery.setImageBitmap(null);
                holder.ivGallery.destroyDrawingCache();
                holder.ivGallery.setBackgroundResource(R.drawable.document);

                if (canEditDocs()) {
                    if (isUpload && document.files.get(position).getUri() == null) {
                        holder.ivdelete.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivdelete.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivdelete.setVisibility(View.GONE);
                }
            }
            // A picked file (empty URL) that is not an image by its filename, such as a PDF or a
            // spreadsheet, gets the document icon here. A null URL throws at this point, and the
            // catch leaves the holder as set above.
            if (document.files.get(position).getUrl().equals("") && !document.files.get(position).getFilename().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|tiff|bmp)")) {
                holder.ivGallery.setBackgroundResource(0);
                holder.ivGallery.setImageBitmap(null);
                holder.ivGallery.destroyDrawingCache();
                holder.ivGallery.setBackgroundResource(R.drawable.document);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as in DocumentsAdapter: only "1" after trimming allows editing.
     */
    private boolean canEditDocs() {
        if (canEditDoc != null && canEditDoc.trim().equals("1")) {
            return true;
        } else {
            return false;
        }
    }
}
