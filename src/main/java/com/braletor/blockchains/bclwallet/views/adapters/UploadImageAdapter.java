/*
 * An adapter that lists PeerInfo entries, each with a numbered label, an editable name and two
 * image slots, 0 and 1. Typing in the name box writes straight into the matching PeerInfo. Taps on
 * add and delete controls go to IUploadImageClickListener with the adapter position and slot
 * number. Each slot's look comes from getImageBitmap(slot) at bind time. A stored bitmap shows the
 * image and its delete button and hides the add button; a null bitmap does the reverse. Changes to
 * the bitmaps appear only once the adapter rebinds those rows.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.newmodels.PeerInfo;
import com.braletor.blockchains.bclwallet.views.listeners.IUploadImageClickListener;

import java.util.List;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.UploadImageHolder> {

    /**
     * Holds the caller's list by reference; name edits are written into these same PeerInfo
     * objects.
     */
    public List<PeerInfo> mImagePathList;
    IUploadImageClickListener mListener;

    public UploadImageAdapter() {
    }

    public void setOnItemClickListener(IUploadImageClickListener listener) {
        mListener = listener;
    }

    public void setData(List<PeerInfo> data) {
        mImagePathList = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UploadImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UploadImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UploadImageHolder holder, int position) {
        // Passes the bind-time position, which is used only for the numbered label.
        holder.bindViewHolder(position, mImagePathList.get(position));
    }

    @Override
    public int getItemCount() {
        return mImagePathList == null ? 0 : mImagePathList.size();
    }

    public PeerInfo getItem(int position) {
        return mImagePathList.get(position);
    }

    public class UploadImageHolder extends RecyclerView.ViewHolder {
        EditText peerName;
        TextView peerIndex;
        View addPic1;
        ImageView image1;
        View addPic2;
        ImageView image2;
        View deletePic1;
        View deletePic2;
        /**
         * Holds the same view as ViewHolder.itemView, set in the constructor.
         */
        View itemView;
        /**
         * True only while bindViewHolder sets the name, so that the text watcher can tell a bind
         * apart from user typing.
         */
        boolean mBinding;

        public UploadImageHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            peerName = this.itemView.findViewById(R.id.peer_name);
            peerIndex = this.itemView.findViewById(R.id.peer_index);
            addPic1 = this.itemView.findViewById(R.id.add_pic_1);
            addPic2 = this.itemView.findViewById(R.id.add_pic_2);
            image1 = this.itemView.findViewById(R.id.pic1);
            image2 = this.itemView.findViewById(R.id.pic2);

            // Added once per holder in the constructor rather than in bind, so recycled holders
            // never stack up watchers.
            peerName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Skips the change fired by setText during binding; only user edits reach the
                    // model.
                    if (mBinding) {
                        return;
                    }
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Updates the PeerInfo on each edit without notifying the adapter, so the
                    // EditText is not rebound while the user types.
                    getItem(pos).setPeerName(editable.toString());
                }
            });


            addPic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemAddPicClick(position, 0, getItem(position));
                    }
                }
            });

            // Tapping a filled first slot reports the same slot-0 add event as the add button,
            // letting the listener replace that image.
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemAddPicClick(position, 0, getItem(position));
                    }
                }
            });

            addPic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemAddPicClick(position, 1, getItem(position));
                    }
                }
            });

            // Each delete button reports onItemDeleteClick with its own slot number, 0 here and 1
            // below.
            deletePic1 = this.itemView.findViewById(R.id.delete_1);
            deletePic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemDeleteClick(position, 0, getItem(position));
                    }
                }
            });

            deletePic2 = this.itemView.findViewById(R.id.delete_2);
            deletePic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemDeleteClick(position, 1, getItem(position));
                    }
                }
            });
        }

        public void bindViewHolder(int position, PeerInfo peerInfo) {

            // Numbers from 1, so position 0 shows "1". The label is set only on bind, so it
            // updates only when the row is rebound.
            peerIndex.setText(peerIndex.getContext().getResources().getString(R.string.peer_index, String.valueOf(position + 1)));

            mBinding = true;
            peerName.setText(peerInfo.getPeerName());
            mBinding = false;

            Bitmap bitmap = peerInfo.getImageBitmap(0);
            if (bitmap != null) {
                // INVISIBLE rather than GONE keeps each control's space in the layout, so the add
                // button and the image take the same spot and the layout does not shift.
                addPic1.setVisibility(View.INVISIBLE);
                image1.setVisibility(View.VISIBLE);
                image1.setImageBitmap(bitmap);
                deletePic1.setVisibility(View.VISIBLE);
            } else {
                addPic1.setVisibility(View.VISIBLE);
                image1.setVisibility(View.INVISIBLE);
                deletePic1.setVisibility(View.INVISIBLE);
            }
            Bitmap bitmap2 = peerInfo.getImageBitmap(1);
            if (bitmap2 != null) {
                addPic2.setVisibility(View.INVISIBLE);
                image2.setVisibility(View.VISIBLE);
                image2.setImageBitmap(bitmap2);
                deletePic2.setVisibility(View.VISIBLE);
            } else {
                addPic2.setVisibility(View.VISIBLE);
                image2.setVisibility(View.INVISIBLE);
                deletePic2.setVisibility(View.INVISIBLE);
            }
        }


    }
}
