/*
 * Reads, inserts and clears alert rows in tb_alertas, mapping each row to an AlertaModel. Every
 * method opens the database through its DatabaseUtil helper, runs one statement, then closes the
 * helper, so no connection stays open between calls and each call reopens it. The two reads differ
 * only in filter and order: all alerts newest first, or one device's alerts oldest first.
 */
package br.com.torsalor.Repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.torsalor.Model.AlertaModel;

import java.util.ArrayList;
import java.util.List;

public class AlertasRepository {

    /**
     * One helper per repository; closing it at the end of each method is what lets the next call's
     * GetConexaoDataBase open the file again.
     */
    DatabaseUtil databaseUtil;

    public AlertasRepository(Context context){
        databaseUtil = new DatabaseUtil(context);
    }

    public List<AlertaModel> SelecionarTodos(){

        List<AlertaModel> listaAlertas = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT id_alerta,    ");
        sb.append("        id_device,   ");
        sb.append("        ra_device_name, ");
        sb.append("        ra_alerta,   ");
        sb.append("        ra_datahora");
        sb.append("  FROM  tb_alertas     ");
        sb.append(" ORDER BY id_alerta DESC  ");

        Cursor cursor = databaseUtil.GetConexaoDataBase().rawQuery(sb.toString(), null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            AlertaModel alertaModel = new AlertaModel();
            alertaModel.setId_alerta(cursor.getInt(cursor.getColumnIndex("id_alerta")));
            // getLong widens to double for the model's id_device.
            alertaModel.setId_device(cursor.getLong(cursor.getColumnIndex("id_device")));
            alertaModel.setRa_device_name(cursor.getString(cursor.getColumnIndex("ra_device_name")));
            alertaModel.setRa_alerta(cursor.getString(cursor.getColumnIndex("ra_alerta")));
            alertaModel.setRa_datahora(cursor.getString(cursor.getColumnIndex("ra_datahora")));

            listaAlertas.add(alertaModel);
            cursor.moveToNext();

        }

        // The cursor is closed before the helper, since it reads from that helper's database.
        cursor.close();
        databaseUtil.close();

        return listaAlertas;
    }

    public List<AlertaModel> SelecionarAlertasDispositivo(Long pras_id_device){

        List<AlertaModel> listaAlertas = new ArrayList<>();

        // The id is written into the SQL text, not bound; a null Long becomes id_device=null,
        // which SQLite never evaluates as true, so no rows return.
        String filtroDispositivo = " WHERE  id_device=" + pras_id_device;

        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT id_alerta,            ");
        sb.append("        id_device,           ");
        sb.append("        ra_device_name,         ");
        sb.append("        ra_alerta,           ");
        sb.append("        ra_datahora");
        sb.append("  FROM  tb_alertas      ");
        sb.append(filtroDispositivo);
        // Ascending by id_alerta, so the device's oldest alert comes first, which is the reverse
        // of SelecionarTodos.
        sb.append(" ORDER BY id_alerta   ");

        Cursor cursor = databaseUtil.GetConexaoDataBase().rawQuery(sb.toString(), null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            AlertaModel alertaModel = new AlertaModel();
            alertaModel.setId_alerta(cursor.getInt(cursor.getColumnIndex("id_alerta")));
            alertaModel.setId_device(cursor.getLong(cursor.getColumnIndex("id_device")));
            alertaModel.setRa_device_name(cursor.getString(cursor.getColumnIndex("ra_device_name")));
            alertaModel.setRa_alerta(cursor.getString(cursor.getColumnIndex("ra_alerta")));
            alertaModel.setRa_datahora(cursor.getString(cursor.getColumnIndex("ra_datahora")));

            listaAlertas.add(alertaModel);
            cursor.moveToNext();

        }

        cursor.close();
        databaseUtil.close();

        return listaAlertas;
    }

    public void ExcluirTudo(){
        // A null WHERE clause and null arguments delete every alert row.
        databaseUtil.GetConexaoDataBase().delete("tb_alertas", null, null);
        databaseUtil.close();
    }


    public void Salvar(AlertaModel alertaModel){

        // id_alerta is left out so that AUTOINCREMENT assigns it, and the double id_device goes
        // into the INTEGER column.
        ContentValues content = new ContentValues();
        content.put("id_device", alertaModel.getId_device());
        content.put("ra_device_name", alertaModel.getRa_device_name());
        content.put("ra_alerta", alertaModel.getRa_alerta());
        content.put("ra_datahora", alertaModel.getRa_datahora());

        databaseUtil.GetConexaoDataBase().insert("tb_alertas", null, content);
        databaseUtil.close();

    }

}
