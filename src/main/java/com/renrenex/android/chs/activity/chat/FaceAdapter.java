/*
 * Fills a grid with emoticon buttons and turns taps into edits of the hosting activity's
 * messageEditText. Each entry in faces is a comma-separated pair. The part before the comma names
 * a drawable in the app package, shown as the icon, and the part after it is the text appended on
 * tap. The entry whose text is "[back]" acts as a backspace that removes either a whole bracketed
 * code or one character.
 */
package com.renrenex.android.chs.activity.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrenex.android.chs.R;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    List<String> faces;
    /**
     * Shared field, reassigned on each getView call and used only within it.
     */
    Holder holder = null;

    public FaceAdapter(Activity activity, List<String> faces) {
        this.activity = activity;
        this.faces = faces;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<String> getDataList() {
        return faces;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.face_gridview_item, parent, false);
            holder = new Holder();
            holder.txt_item_image = (ImageView) convertView.findViewById(R.id.img_gift);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Index 0 is the drawable name; getIdentifier returns 0 when no drawable has that name.
        String face_s = faces.get(position).split(",")[0];
        int item_bitmap_id = activity.getResources().getIdentifier(
                face_s, "drawable",
                "com.renrenex.android.chs");
        holder.txt_item_image.setImageResource(item_bitmap_id);
        // Final copy so the anonymous listener can read the position.
        final int index = position;
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String face_s = faces.get(index).split(",")[1];
                EditText et_sendmessage = (EditText) activity.findViewById(R.id.messageEditText);
                if (face_s.equals("[back]")){
                    int length = et_sendmessage.getText().length();
                    if (et_sendmessage.getText().length() <= 0)
                        return;
                    // Text ending in ']' is treated as a face code: search back for the last '['
                    // and delete from there. For example, "hi[a]" (length 5) finds '[' at 2 and
                    // deletes 2..5, leaving "hi". With no '[' only the ']' is deleted.
                    if (et_sendmessage.getText().charAt(length -1) == ']'){
                        int i = -1;
                        for (i=length-1;i >= 0;i--)
                            if (et_sendmessage.getText().charAt(i)=='[')
                                break;
                        if (i!=-1)
                            et_sendmessage.getText().delete(i,length);
                        else
                            et_sendmessage.getText().delete(length-1,length);
                    }else {
                        // Otherwise one code point is removed, so a character stored as a
                        // surrogate pair is deleted whole.
                        et_sendmessage.getText().delete(Character.offsetByCodePoints(et_sendmessage.getText(), length, -1),length);
                    }
                }
                else
                    et_sendmessage.append(face_s);
            }
        });
        return convertView;
    }

    class Holder {
        ImageView txt_item_image;
        RelativeLayout rl_item;
    }
}
