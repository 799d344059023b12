/*
 * Binds one chat row holding an attachment. It shows the message time, then a Picasso-loaded
 * picture for image media or a PDF or Word icon for other files. A click opens images in
 * ZoomableImageActivity by URL. Other files open from their local copy through a FileProvider URI
 * in any app that can view them; without a local copy the click goes to the listener's
 * onItemViewed with the row position.
 */
package com.lorlavik.jobapp.chat.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.ZoomableImageActivity;
import com.lorlavik.jobapp.callback.ItemListener;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AttachmentHolder extends RecyclerView.ViewHolder {



    public ImageView attachmentImage;



    public TextView  timeText;

    public AttachmentHolder(View view) {
        super(view);
        timeText       =   view.findViewById(R.id.txt_time);

        attachmentImage =   view.findViewById(R.id.img_chat);
    }



    public void bind(final Context context, final int position, final ChatMessage chatMessage, final ItemListener listener) {

        // The server time is converted to local time and its yyyy-MM-dd date is compared with
        // today's date. A message from today shows only "hh:mm a" (hour, minute, AM/PM); older
        // ones show the day, month, year and time.
        String createdAt= DateUtils.toLocalTime(chatMessage.getCreatedAt());
        String currentDateStr       =   DateUtils.getCurrentDate();
        String dateStr              =   DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");

        if (currentDateStr.equalsIgnoreCase(dateStr)){
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","hh:mm a"));
        }
        else {
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","dd MMM yyyy hh:mm:a"));
        }


        if (!StringUtils.isEmpty(chatMessage.getMedia())){


            if (FileTypeUtils.isImageFile(chatMessage.getMedia())){



                String mediaPath   =   chatMessage.getMedia();

                // Picasso takes the media string as a URL or path and loads it in the background.
                Picasso.get().load(mediaPath).into(attachmentImage);


            }else {
                // Non-image media get a fixed icon: file type 1 gets the PDF icon, any other type
                // gets the Word icon. A picture still loading for this recycled row is dropped first.
                Picasso.get().cancelRequest(attachmentImage);
                attachmentImage.setImageResource(FileTypeUtils.getFileType(chatMessage.getMedia()) == 1 ? R.drawable.icons_attach_pdf : R.drawable.icons_attach_word);
            }


        }

        attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mediaUrl       =  chatMessage.getMedia();


                if (FileTypeUtils.isImageFile(chatMessage.getMedia())){
                    Intent intent=new Intent(context,ZoomableImageActivity.class);
                    intent.putExtra("URL",mediaUrl);
                    context.startActivity(intent);
                }else {


                    // The file name is the text after the last '/', so ".../docs/report.pdf" gives
                    // "report.pdf"; with no '/', lastIndexOf returns -1 and the whole string is
                    // used.
                    String fileName        =  chatMessage.getMedia().substring(chatMessage.getMedia().lastIndexOf('/') + 1);

                    // The local copy is looked for under that bare name in the directory
                    // ChatListingActivity.getAppFilePath resolves to.
                    File file              =   new File(ChatListingActivity.getAppFilePath(fileName));

                    if (file.exists()){

                        try {

                            Intent i = new Intent(Intent.ACTION_VIEW);

                            int fileType           =    FileTypeUtils.getFileType(mediaUrl);

                            // FileProvider only hands out this URI if the authority matches a
                            // provider declared in the manifest and the file lies under one of its
                            // configured paths; otherwise it throws and the catch shows the toast.
                            Uri mUri = FileProvider.getUriForFile(context,  "com.lorlavik.jobapp.provider", file);
                            // The MIME type follows the same file-type rule as the icon: type 1
                            // gets application/pdf, any other type application/msword.
                            if (fileType == 1 ) {

                                i.setDataAndType(mUri, "application/pdf");
                            } else {
                                i.setDataAndType(mUri, "application/msword");
                            }

                            // Without this read grant the receiving app could not open the content
                            // URI.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(context, "Application not found to open file, Please Install from Play Store", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {
                        // The listener gets the position captured when the row was bound.
                        listener.onItemViewed(position);
                    }
                }
            }
        });

    }




    }
