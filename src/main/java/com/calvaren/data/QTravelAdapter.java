/*
 * Fills row_qtravel rows from a list of OQTravel offers. Each row gets a name, a description, a
 * date with a stay length, a price with currency, transport text, o_b_mainte text and a person
 * count. It also shows the first offer photo and the o_tourop_big_logo image, both loaded through
 * one ImageLoader. Rows are reused through ListViewHolder tagged on the row, and this adapter sets
 * no click handling. Polish unit words for days and persons are chosen from the numbers.
 */
package com.calvaren.data;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

public class QTravelAdapter extends BaseAdapter {

    //Context 
    private FragmentActivity ctx;

    //List 
    private List<OQTravel> qTravel;

    /**
     * Created once per adapter from the application context and shared by every row.
     */
    public ImageLoader imageLoader;

    public QTravelAdapter(FragmentActivity ctx, List<OQTravel> qTravel) {
        this.ctx = ctx;
        this.qTravel = qTravel;
        imageLoader = new ImageLoader(ctx.getApplicationContext());
    }

    @Override
    public int getCount() {

        return qTravel.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    int itemPosition;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OQTravel items = qTravel.get(position);

        ListViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_qtravel, parent, false);

            viewHolder = new ListViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.termin = (TextView) convertView.findViewById(R.id.termin);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.transport = (TextView) convertView.findViewById(R.id.transport);
            viewHolder.wyzywienie = (TextView) convertView.findViewById(R.id.wyzywienie);
            viewHolder.osoba = (TextView) convertView.findViewById(R.id.osoba);

            viewHolder.photoWycieczka = (ScalableImageView) convertView.findViewById(R.id.photoWycieczka);
            viewHolder.photoLogo = (ScalableImageView) convertView.findViewById(R.id.imgLogoTour);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }

        // Only the first photo link is shown, and only when o_photos exists and its link list is
        // not empty. Both views are cleared first (a null address clears), so a recycled row
        // drops the earlier offer's photo and logo.
        imageLoader.DisplayImage(null, viewHolder.photoWycieczka);
        imageLoader.DisplayImage(null, viewHolder.photoLogo);
        if (items.o_photos != null) {
            if (Utils.NotEmpty(items.o_photos.o_photo_link)) {
                imageLoader.DisplayImage(items.o_photos.o_photo_link.get(0).link, viewHolder.photoWycieczka);
            }
        }
        // Unlike o_photos, o_details and o_best are read with no null check, so every offer must
        // carry both.
        if (Utils.NotEmpty(items.o_details.o_tourop_big_logo)) {
            imageLoader.DisplayImage(items.o_details.o_tourop_big_logo, viewHolder.photoLogo);
        }
        viewHolder.name.setText(items.o_details.o_name);
        viewHolder.desc.setText(items.o_details.o_desc);

        // Stay length: exactly 1 gives "1 dzień", and any other value, such as 7, gives "7 dni".
        if (Integer.valueOf(items.o_best.o_b_period) == 1) {
            viewHolder.totalPeriod = String.valueOf(items.o_best.o_b_period) + " dzień";
        } else {
            viewHolder.totalPeriod = String.valueOf(items.o_best.o_b_period) + " dni";
        }

        // Joins the start date and the stay text with a comma and a space.
        viewHolder.termin.setText(String.valueOf(items.o_best.o_b_datefr) + ", " + viewHolder.totalPeriod);
        // Price and currency are joined by one space; for example, 1999 and PLN give "1999 PLN".
        viewHolder.price.setText(String.valueOf(items.o_best.o_b_price) + " " + items.o_best.o_b_currency);

        // Only the exact text "własny" gets the "dojazd " prefix, and any other transport text is
        // shown as it is. o_b_trans must not be null here.
        if (items.o_best.o_b_trans.equals("własny")) {
            viewHolder.transport.setText("dojazd " + items.o_best.o_b_trans);
        } else {
            viewHolder.transport.setText(items.o_best.o_b_trans);
        }
        viewHolder.wyzywienie.setText(items.o_best.o_b_mainte);

        // Person count picks the word by value: 1 gives "1 osoba", 2 to 4 give forms like "3
        // osoby", and every other value, such as 0 or 5, gives "osób".
        if (Integer.valueOf(items.o_best.o_b_person) == 1) {
            viewHolder.totalPerson = String.valueOf(items.o_best.o_b_person) + " osoba";
        } else if ((Integer.valueOf(items.o_best.o_b_person) > 1) & (Integer.valueOf(items.o_best.o_b_person) < 5)) {
            viewHolder.totalPerson = String.valueOf(items.o_best.o_b_person) + " osoby";
        } else {
            viewHolder.totalPerson = String.valueOf(items.o_best.o_b_person) + " osób";
        }
        viewHolder.osoba.setText(viewHolder.totalPerson);

        return convertView;

    }

    static class ListViewHolder {

        TextView name;
        TextView desc;
        TextView termin;
        TextView price;
        TextView transport;
        TextView wyzywienie;
        TextView osoba;
        ScalableImageView photoWycieczka;
        ScalableImageView photoLogo;

        /**
         * Scratch strings rebuilt on each bind before they are set on termin and osoba.
         */
        String totalPeriod;
        String totalPerson;
    }

}
