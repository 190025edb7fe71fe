/*
 * Adapts a list of AlertaModel for a ListView, reusing recycled rows and filling three text fields
 * per row. The list is held by reference, so changes made to it appear after notifyDataSetChanged.
 * Row ids come from id_alerta rather than the row's position.
 */
package br.com.torsalor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.torsalor.Model.AlertaModel;

import java.util.List;

/**
 * One row per stored alert: device name, alert and date.
 */
public class NotificationsListViewAdapter extends BaseAdapter {

    private List<AlertaModel> alertas;
    private LayoutInflater inflater;

    public NotificationsListViewAdapter(Context context, List<AlertaModel> alertas) {
        this.alertas = alertas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return alertas.size();
    }

    @Override
    public Object getItem(int position) {
        return alertas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the alert itself, so it stays the same if the list is reordered.
        return alertas.get(position).getId_alerta();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the three TextViews. All three are set on every call, so no
        // text from a previous alert survives.
        View view = convertView == null ? inflater.inflate(R.layout.item_alerta, parent, false) : convertView;
        AlertaModel alerta = alertas.get(position);
        ((TextView) view.findViewById(R.id.txtDeviceNameAlerta)).setText(alerta.getRa_device_name());
        ((TextView) view.findViewById(R.id.txtAlerta)).setText(alerta.getRa_alerta());
        ((TextView) view.findViewById(R.id.txtDataAlerta)).setText(alerta.getRa_datahora());
        return view;
    }
}
