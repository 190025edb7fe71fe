/*
 * Keeps a local copy of trackers in tb_rastreador, converting between table rows and Device
 * objects. A row has two keys: id_rastreador, assigned by SQLite, and id_plataforma, which holds
 * the Device's own id. Salvar and Atualizar work through id_plataforma, while Excluir and
 * GetRastreador take id_rastreador. Each method opens the database, runs one statement and closes
 * the shared helper before returning.
 */
package br.com.torsalor.Repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.torsalor.Model.Device;

import java.util.ArrayList;
import java.util.List;

public class RastreadorRepository {

    DatabaseUtil databaseUtil;

    public RastreadorRepository(Context context){
        databaseUtil = new DatabaseUtil(context);
    }

    /**
     * Inserts a new row on every call without checking for an existing id_plataforma, so saving
     * the same Device twice yields two rows; ra_contact is never written and stays NULL.
     */
    public void Salvar(Device rastreadorModel){

        ContentValues content = new ContentValues();
        content.put("id_plataforma", rastreadorModel.getId());
        content.put("ra_name", rastreadorModel.getName());
        content.put("ra_phone", rastreadorModel.getPhone());
        content.put("ra_uniqueid", rastreadorModel.getUniqueId());
        content.put("ra_category", rastreadorModel.getCategory());
        content.put("ra_model", rastreadorModel.getModel());

        databaseUtil.GetConexaoDataBase().insert("tb_rastreador", null, content);
        databaseUtil.close();

    }

    /**
     * Updates the row whose id_plataforma, where Salvar stores the Device id, equals that id.
     */
    public void Atualizar(Device rastreadorModel){

        ContentValues content = new ContentValues();
        content.put("id_plataforma", rastreadorModel.getId());
        content.put("ra_name", rastreadorModel.getName());
        content.put("ra_phone", rastreadorModel.getPhone());
        content.put("ra_uniqueid", rastreadorModel.getUniqueId());
        content.put("ra_category", rastreadorModel.getCategory());
        content.put("ra_model", rastreadorModel.getModel());

        // If no row has that id, the update changes nothing and no row is inserted.
        databaseUtil.GetConexaoDataBase().update("tb_rastreador", content, "id_plataforma = ?", new String[]{ rastreadorModel.getId() + ""});
        databaseUtil.close();

    }

    public void ExcluirTudo(){
        // With no WHERE clause every row is removed; SQLite does not reset the AUTOINCREMENT
        // counter, so later id_rastreador values keep rising.
        databaseUtil.GetConexaoDataBase().delete("tb_rastreador", null, null);
        databaseUtil.close();
    }

    //Excluindo Rastreador Pelo Id do Rastreador
    public Integer Excluir(int id_rastreador) {

        // Returns the number of rows deleted: 1 when the local id exists and 0 otherwise, since
        // id_rastreador is the primary key.
        int contarRegistroExcluido = databaseUtil.GetConexaoDataBase()
                .delete("tb_rastreador", "id_rastreador = ?", new String[] { id_rastreador + "" });

        databaseUtil.close();

        return contarRegistroExcluido;

    }

    //Consultando Rastreador Pelo Id do Rastreador
    public Device GetRastreador(int id_rastreador){

        // The int id is concatenated into the SQL; the row must exist, because an empty cursor
        // makes the column reads below fail.
        Cursor cursor = databaseUtil.GetConexaoDataBase().rawQuery("SELECT * FROM tb_rastreador WHERE id_rastreador= " + id_rastreador, null);
        cursor.moveToFirst();

        Device rastreadorModel = new Device();
        // The returned Device carries id_plataforma, not the id_rastreador that was used to find
        // it.
        rastreadorModel.setId(cursor.getLong(cursor.getColumnIndex("id_plataforma")));
        rastreadorModel.setName(cursor.getString(cursor.getColumnIndex("ra_name")));
        rastreadorModel.setPhone(cursor.getString(cursor.getColumnIndex("ra_phone")));
        rastreadorModel.setUniqueId(cursor.getString(cursor.getColumnIndex("ra_uniqueid")));
        rastreadorModel.setCategory(cursor.getString(cursor.getColumnIndex("ra_category")));
        rastreadorModel.setModel(cursor.getString(cursor.getColumnIndex("ra_model")));

        cursor.close();
        databaseUtil.close();

        return rastreadorModel;

    }

    public List<Device> SelecionarTodos(){

        List<Device> listaRastreador = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        // id_rastreador is not selected, so each Device in the list carries only id_plataforma as
        // its id.
        sb.append(" SELECT id_plataforma,  ");
        sb.append("        ra_name,        ");
        sb.append("        ra_phone,       ");
        sb.append("        ra_uniqueid,    ");
        sb.append("        ra_category,    ");
        sb.append("        ra_model        ");
        sb.append("  FROM  tb_rastreador   ");
        // Sorted by name; an empty table returns an empty list because the loop never starts.
        sb.append(" ORDER BY ra_name ");

        Cursor cursor = databaseUtil.GetConexaoDataBase().rawQuery(sb.toString(), null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            Device rastreadorModel = new Device();
            rastreadorModel.setId(cursor.getLong(cursor.getColumnIndex("id_plataforma")));
            rastreadorModel.setName(cursor.getString(cursor.getColumnIndex("ra_name")));
            rastreadorModel.setPhone(cursor.getString(cursor.getColumnIndex("ra_phone")));
            rastreadorModel.setUniqueId(cursor.getString(cursor.getColumnIndex("ra_uniqueid")));
            rastreadorModel.setCategory(cursor.getString(cursor.getColumnIndex("ra_category")));
            rastreadorModel.setModel(cursor.getString(cursor.getColumnIndex("ra_model")));

            listaRastreador.add(rastreadorModel);
            cursor.moveToNext();

        }

        cursor.close();
        databaseUtil.close();

        return listaRastreador;

    }


}
