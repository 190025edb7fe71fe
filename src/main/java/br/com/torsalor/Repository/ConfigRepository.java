/*
 * Reads and rewrites named rows of tb_config, the settings table that DatabaseUtil seeds with
 * fixed names. Each call opens the database, runs one statement and closes the helper again.
 */
package br.com.torsalor.Repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.torsalor.Model.ConfigModel;

public class ConfigRepository {

    DatabaseUtil databaseUtil;

    public ConfigRepository(Context context) {
        databaseUtil = new DatabaseUtil(context);
    }


    /**
     * Overwrites the name and all four value columns of the row whose id_config matches; null
     * fields are stored as NULL, so callers should start from a GetConfig result.
     */
    public void Atualizar(ConfigModel entidadeModel) {

        ContentValues content = new ContentValues();
        content.put("ra_nomecfg", entidadeModel.getRa_nomecfg());
        content.put("ra_configuracao", entidadeModel.getRa_configuracao());
        content.put("ra_informacao", entidadeModel.getRa_informacao());
        content.put("ra_complemento", entidadeModel.getRa_complemento());
        content.put("ra_controle", entidadeModel.getRa_controle());

        databaseUtil.GetConexaoDataBase().update("tb_config", content, "id_config = ?", new String[]{ entidadeModel.getId_config() + ""});
        databaseUtil.close();

    }

    public ConfigModel GetConfig(String nome){

        // The name is bound as a parameter and the first matching row is used; a name with no row
        // leaves the cursor empty, so reading its columns fails.
        Cursor cursor = databaseUtil.GetConexaoDataBase().rawQuery("SELECT * FROM tb_config WHERE ra_nomecfg= ?", new String[]{ String.valueOf(nome) });
        cursor.moveToFirst();

        ConfigModel configModel = new ConfigModel();
        configModel.setId_config(cursor.getInt(cursor.getColumnIndex("id_config")));
        configModel.setRa_nomecfg(cursor.getString(cursor.getColumnIndex("ra_nomecfg")));
        configModel.setRa_configuracao(cursor.getString(cursor.getColumnIndex("ra_configuracao")));
        configModel.setRa_informacao(cursor.getString(cursor.getColumnIndex("ra_informacao")));
        configModel.setRa_complemento(cursor.getString(cursor.getColumnIndex("ra_complemento")));
        configModel.setRa_controle(cursor.getString(cursor.getColumnIndex("ra_controle")));

        cursor.close();
        databaseUtil.close();

        return configModel;

    }

}
