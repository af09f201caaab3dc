/*
 * Binds each NearbyPersonModel to a nearby_tabulation_item row showing distance, name, status,
 * avatar, charm, fortune and check-in bar, and plays a person's voice clip when the voice icon is
 * tapped. getDataList returns the very list given to the constructor, so the activity adds or
 * clears rows on it and then calls notifyDataSetChanged. All rows share one MediaPlayer: starting
 * a clip stops and releases the previous one, and onPause releases whatever is playing.
 */
package com.renrenex.android.chs.activity.nearby;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.NearbyPersonModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class NearbyLabelAdapter extends BaseAdapter {
    /**
     * Shared across getView calls and only meaningful within the current call.
     */
    NearbyHolder holder = null;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Holds at most one player; it is null before the first tap and after a release.
     */
    private MediaPlayer mediaPlayer;
    private String fileUrl;
    List<NearbyPersonModel> nearbyPersons;

    public NearbyLabelAdapter(Activity context, List<NearbyPersonModel> nearbyPersons) {
        activity = context;
        this.nearbyPersons = nearbyPersons;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return nearbyPersons.size();
    }

    @Override
    public Object getItem(int position) {
        return nearbyPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows are inserted or removed ahead of
        // it.
        return position;
    }

    public List<NearbyPersonModel> getDataList() {
        return this.nearbyPersons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up once, then the holder is kept in the view tag for
        // reuse. Each field below is set in both branches, so a recycled row never keeps the
        // previous person's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nearby_tabulation_item, parent,
                    false);
            holder = new NearbyHolder();
            holder.NearbyTabulationItem = (RelativeLayout) convertView.findViewById(R.id.NearbyTabulationItem);
            holder.img_headfigure = (ImageView) convertView.findViewById(R.id.img_headfigure);
            holder.img_voicefigure = (ImageView) convertView.findViewById(R.id.img_voicefigure);
            holder.img_fromfigure = (ImageView) convertView.findViewById(R.id.img_fromfigure);
            holder.txt_from_text = (TextView) convertView.findViewById(R.id.txt_from_text);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtNearby = (TextView) convertView.findViewById(R.id.txt_Sign);
            holder.img_statefigure = (ImageView) convertView.findViewById(R.id.img_statefigure);
            holder.txt_state_text = (TextView) convertView.findViewById(R.id.txt_state_text);
            holder.txt_charm = (TextView) convertView.findViewById(R.id.txt_charm);
            holder.txt_wealth = (TextView) convertView.findViewById(R.id.txt_wealth);

            convertView.setTag(holder);
        } else {
            holder = (NearbyHolder) convertView.getTag();
        }
        final NearbyPersonModel nearbyPerson = nearbyPersons.get(position);
        holder.txt_from_text.setText(HSUtility.calcDistanceName(nearbyPerson
                .getUser_distance()));
        // An empty distance name hides the distance icon with INVISIBLE, which keeps its space in
        // the layout.
        if (holder.txt_from_text.getText().equals("")) {
            holder.img_fromfigure.setVisibility(View.INVISIBLE);
        } else {
            holder.img_fromfigure.setVisibility(View.VISIBLE);
        }
        holder.txt_name.setText(nearbyPerson.getNick_name());
        holder.txt_state_text.setText(nearbyPerson.getUser_status());
        if (nearbyPerson.getUser_status().length() > 0) {
            holder.img_statefigure.setVisibility(View.GONE);
        } else {
            holder.img_statefigure.setVisibility(View.GONE);
        }
        HSGlobal.getInstance().getImageLoader().displayImage(nearbyPerson.getUser_avatar(), holder.img_headfigure);


        // Assumes getUser_audio is non-null. An empty value means there is no clip, and the icon
        // is hidden while keeping its space.
        if (nearbyPerson.getUser_audio().length() > 0) {

            holder.img_voicefigure.setVisibility(View.VISIBLE);
        } else {
            holder.img_voicefigure.setVisibility(View.INVISIBLE);
        }
        // The listener is rebound on every bind, so a recycled icon plays the clip of the row now
        // shown; nearbyPerson is captured as a final local.
        holder.img_voicefigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileUrl = "http://audio.example:8385/" + nearbyPerson.getUser_audio();
                try {
                    // The old player is released before a new one is built, so two clips never
                    // play at once.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(fileUrl);
                    // prepareAsync returns at once; playback begins in onPrepared when the stream
                    // is ready.
                    mediaPlayer.prepareAsync();
                    mediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer.start();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        holder.txt_charm.setText(String.valueOf(nearbyPerson.getUser_charm()));
        holder.txt_wealth.setText(String.valueOf(nearbyPerson.getUser_fortune()));

        // The trim makes whitespace-only text count as empty here.
        if (nearbyPerson.getCheck_in_bar().trim().equals("")) {
            holder.txtNearby.setVisibility(View.INVISIBLE);

        } else {
            holder.txtNearby.setVisibility(View.VISIBLE);
            holder.txtNearby.setText(nearbyPerson.getCheck_in_bar());

        }

        // This second check uses the untrimmed length. Text longer than 12 by HSUtility.length is
        // cut with HSUtility.substring to 12 and given "..."; empty text switches the view to
        // GONE. For example, "  " is made INVISIBLE above, then has length 2, so its text is set
        // but the view stays invisible.
        if (nearbyPerson.getCheck_in_bar().length() != 0) {
            if (HSUtility.length(nearbyPerson.getCheck_in_bar()) > 12) {
                try {
                    holder.txtNearby.setText(HSUtility.substring(nearbyPerson.getCheck_in_bar(), 12) + "...");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.txtNearby.setText(nearbyPerson.getCheck_in_bar());
            }
        } else {
            holder.txtNearby.setVisibility(View.GONE);

        }
        return convertView;
    }


    /**
     * Caches the child views of one row, so findViewById runs only when a row is inflated.
     */
    class NearbyHolder {
        RelativeLayout NearbyTabulationItem;
        ImageView img_headfigure;
        ImageView img_fromfigure;
        ImageView img_statefigure;
        ImageView img_voicefigure;
        TextView txt_from_text;
        TextView txt_name;
        TextView txtNearby;
        TextView txt_state_text;
        TextView txt_charm;
        TextView txt_wealth;


    }

    /**
     * Not a lifecycle override; the activity calls it from its own callbacks. Repeat calls do
     * nothing once the field is null.
     */
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}
