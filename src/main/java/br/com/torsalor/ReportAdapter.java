/*
 * Adapter that shows each Trip of a list as one ListView row. getView reuses a recycled row
 * through the holder stored in its tag, or inflates a new row with a new holder. It then formats
 * the trip's clock times, dates, addresses, distance, duration and speeds into the holder's text
 * views.
 */
package br.com.torsalor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.torsalor.Model.Report.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class ReportAdapter extends BaseAdapter {
    /**
     * Raw list of Trip objects; getView casts each element back to Trip.
     */
    ArrayList myList;
    Context context;
    LayoutInflater inflater;

    public ReportAdapter(Context context, ArrayList myList) {
        this.myList = myList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so the id equals position unless an earlier
        // element is equal to this one.
        return myList.indexOf(getItem(position));
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        View vi = v;
        MyViewHolder mViewHolder = null;
        // A new row is inflated and given a holder only when there is no recycled view; otherwise
        // the holder saved in the tag avoids repeating the findViewById lookups.
        if (v == null) {
            vi = inflater.inflate(R.layout.list_view, vg, false);
            mViewHolder = new MyViewHolder(vi);
            vi.setTag(mViewHolder);
        } else
            mViewHolder = (MyViewHolder) vi.getTag();

        Trip tripModel = (Trip) getItem(i);

        long leDist;

        // 12-hour clock with an AM/PM marker, for example "02:30 PM".
        SimpleDateFormat sfHours = new SimpleDateFormat("hh:mm a");
        // Clock times and dates both use São Paulo time.
        sfHours.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        String startTime = sfHours.format(tripModel.getStartTime());
        String endTime = sfHours.format(tripModel.getEndTime());
        SimpleDateFormat sfDate = new SimpleDateFormat("dd/MM/yyyy");
        sfDate.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        String startDate = sfDate.format(tripModel.getStartTime());
        String endDate = sfDate.format(tripModel.getEndTime());
        // A null address falls back to the R.string.address text, so the row is never set to null.
        String startPoint = tripModel.getStartAddress() == null ? context.getString(R.string.address) : tripModel.getStartAddress();
        String endPoint = tripModel.getEndAddress() == null ? context.getString(R.string.address) : tripModel.getEndAddress();
        String distance;
        // Integer division truncates, so 1999 shows as "0 Km".
        leDist = (tripModel.getDistance()) / 1000;
        distance = leDist + " Km";
        long tripTime = tripModel.getDuration();
        // speeds are converted from knots to km/h
        // Speed in knots to km/h rounded to two decimals: 20 knots shows as 37.04 Km/hr.
        double doubleMax = tripModel.getMaxSpeed();
        String maxSpeed = Math.round((float)(doubleMax*1.852) * 100) / 100f + " Km/hr";
        double doubleAvg = tripModel.getAverageSpeed();
        String avgSpeed = Math.round((float)(doubleAvg*1.852) * 100) / 100f + " Km/hr";
        // Milliseconds become whole hours and leftover minutes: 3,660,000 gives "1hr 1Min";
        // seconds are dropped.
        long hours = (tripTime / (1000 * 60 * 60));
        long min = ((tripTime % (1000 * 60 * 60)) / (1000 * 60));
        String tripDuration = hours + "hr" + " " + min + "Min";

        mViewHolder.startAddress.setText(startPoint);
        mViewHolder.endAddress.setText(endPoint);
        mViewHolder.startTime.setText(startTime);
        mViewHolder.endTime.setText(endTime);
        mViewHolder.startDate.setText(startDate);
        mViewHolder.endDate.setText(endDate);
        // Duration, average speed, maximum speed and distance are joined into one line in the
        // distance view, each labelled with its string resource.
        mViewHolder.distance.setText(context.getString(R.string.duration) + " :" + tripDuration + " - " + context.getString(R.string.avg_speed) + avgSpeed + " - " + context.getString(R.string.max_speed) + " : " +maxSpeed + " - " + context.getString(R.string.distance) + " : " + distance);


        return vi;
    }

    /**
     * Holds the seven text views of one inflated row, looked up once in the constructor.
     */
    private class MyViewHolder {

        TextView startAddress, startTime, startDate, endAddress, endTime, endDate, distance;

        public MyViewHolder(View convertView) {

            startAddress = (TextView) convertView.findViewById(R.id.txtStartAddress);
            endAddress = (TextView) convertView.findViewById(R.id.txtEndAddress);
            startTime = (TextView) convertView.findViewById(R.id.txtStartTime);
            endTime = (TextView) convertView.findViewById(R.id.txtEndtime);
            distance = (TextView) convertView.findViewById(R.id.txtDistance);
            startDate = (TextView) convertView.findViewById(R.id.txtStartDate);
            endDate = (TextView) convertView.findViewById(R.id.txtEndDate);

        }
    }
}
