/*
 * Shows each home category as a card with an icon, a title and a background color, and turns a tap
 * into an action on the hosting HomeActivity. onCreateViewHolder inflates item_for_category,
 * MyViewHolder keeps its three views, and onBindViewHolder fills them and attaches a click
 * listener. The listener first checks the category's type against the AppConstants strings,
 * ignoring case. For search and scan it then checks the list position, setting type or scanType on
 * HomeActivity before opening a search dialog or the scan screen. The given list's size and order
 * drive both getItemCount and these position checks.
 */
package com.cyvetec.scanapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.scanapp.R;
import com.cyvetec.scanapp.activities.HomeActivity;
import com.cyvetec.scanapp.constants.AppConstants;
import com.cyvetec.scanapp.model.ModelForHoeCategories;

import java.util.List;

public class AdapterForCategories extends RecyclerView.Adapter<AdapterForCategories.MyViewHolder> {

    /**
     * Every branch except register casts this to HomeActivity, so the adapter must be built with a
     * HomeActivity or a tap throws ClassCastException.
     */
    private Activity activity;
    /**
     * Order matters here, because the click handler ties actions to fixed positions (0 to 7)
     * rather than to the items themselves.
     */
    private List<ModelForHoeCategories> categoriesList;

    public AdapterForCategories(Activity activity, List<ModelForHoeCategories> categoriesList) {
        this.activity = activity;
        this.categoriesList = categoriesList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTV;
        public ImageView img;
        public CardView card;

        public MyViewHolder(View view) {
            super(view);
            nameTV = view.findViewById(R.id.name);
            img = view.findViewById(R.id.img);
            card = view.findViewById(R.id.card);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_for_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ModelForHoeCategories category = categoriesList.get(position);
        // getImage must return a drawable resource id, since setImageResource takes one.
        holder.img.setImageResource(categoriesList.get(position).getImage());
        holder.nameTV.setText(category.getTitle());

        // getColor goes straight to setCardBackgroundColor, so it must be a resolved color int,
        // not a color resource id.
        holder.card.setCardBackgroundColor(category.getColor());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because matching ignores case, "Search" and "SEARCH" both select this branch; a
                // null type would throw NullPointerException here.
                if (category.getType().equalsIgnoreCase(AppConstants.SEARCH)) {
                    // Position 1 sets type to training and position 4 to medical, each before
                    // showSearchDialog is called. Position 7 sets halal but only shows the
                    // coming-soon dialog, and any other search position does nothing.
                    if (position == 1)
                    {
                        ((HomeActivity) activity).type = "training";
                        ((HomeActivity) activity).showSearchDialog();
                    } else if (position == 4)
                    {
                        ((HomeActivity) activity).type = "medical";
                        ((HomeActivity) activity).showSearchDialog();
                    } else if (position == 7)
                    {
                        ((HomeActivity) activity).type = "halal";
                        ((HomeActivity) activity).showComingSoonDialog();
                    }
                } else if (category.getType().equalsIgnoreCase(AppConstants.SCAN)) {
                    // Positions 0 and 3 set scanType to the training or medical constant before
                    // openScanScreen is called. Positions 2 and 6 show the coming-soon dialog, and
                    // any other scan position does nothing.
                    if (position == 6) {
                        ((HomeActivity) activity).showComingSoonDialog();
                    } else if (position == 0) {
                        ((HomeActivity) activity).scanType = HomeActivity.SCAN_TRAINING;
                        ((HomeActivity) activity).openScanScreen();
                    } else if (position == 2) {
                        ((HomeActivity) activity).showComingSoonDialog();
                    } else if (position == 3) {
                        ((HomeActivity) activity).scanType = HomeActivity.SCAN_MEDICAL;
                        ((HomeActivity) activity).openScanScreen();
                    }
                } else if (category.getType().equalsIgnoreCase(AppConstants.REGISTER)) {
                    // If no installed app can open the link, startActivity throws
                    // ActivityNotFoundException. The catch then logs it and shows a toast instead
                    // of crashing.
                    try {
                        // ACTION_VIEW with the form URL lets the system pick an app that can
                        // display web links.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.REGISTER_FORM_URL));
                        activity.startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Unable to register at this moment, please contact admin", Toast.LENGTH_SHORT).show();
                    }
                } else if (category.getType().equalsIgnoreCase(AppConstants.VISIT)) {
                    ((HomeActivity) activity).visitWebsite();
                } else {
                    ((HomeActivity) activity).openScanScreen();

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every category in the list gets exactly one card.
        return categoriesList.size();
    }
}
