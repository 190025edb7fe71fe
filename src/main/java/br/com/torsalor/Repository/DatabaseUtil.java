/*
 * Owns the app's SQLite file through SQLiteOpenHelper. The first getWritableDatabase call on a
 * device with no file runs onCreate, which builds tb_config, tb_rastreador and tb_alertas and
 * seeds three tb_config rows; an older file runs onUpgrade instead. The repositories each
 * construct one of these and call GetConexaoDataBase for each operation. Every DDL and seed step
 * catches its own exception and only prints it, so one failing statement does not stop the rest.
 */
package br.com.torsalor.Repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseUtil extends SQLiteOpenHelper {

    private static final String NOME_BASE_DE_DADOS = "apptraccar.db";
    /**
     * Raising this number makes existing installs run onUpgrade, with their stored version passed
     * as versaoAntiga.
     */
    private static final int VERSAO_BASE_DE_DADOS = 19;

    public DatabaseUtil(Context contexto) {

        super(contexto, NOME_BASE_DE_DADOS, null, VERSAO_BASE_DE_DADOS);

    }

    /**
     * The tables are created before the seed inserts, which need tb_config.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Criando TABELA Configuracoes Gerais App
        CriarTabelaConfig(db);

        //Criando TABELA Rastreador Salvos Localmente
        CriaTBRastreador(db);

        //Criando TABELA Alertas/Notificacoes
        CriarTabelaNotificacoes(db);

        //INSERINDO REGISTROS DE USUARIO E SENHA LOGIN PLATAFORMA
        InserirUsuarioSenhaConfig(db);

        //INSERINDO REGISTROS CONFIGURACAO MAPA
        InserirRegistroConfigMapa(db);

        // Fresh installs get the pedeSenha row here, because onUpgrade never runs for them.
        PedeSenhaApp(db);

    }

    /**
     * Adds only the pedeSenha row, so the tables and other seed rows must already exist. Example:
     * a file at version 18 opened by this code gets versaoAntiga 18, which is below 19, so the row
     * is inserted once; a file already at 19 runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {

        if (versaoAntiga < 19){
            PedeSenhaApp(db);
        }

    }

    //Criando TABELA Configuracoes Gerais App
    private void CriarTabelaConfig(SQLiteDatabase db){

        // Any execSQL failure is printed and swallowed, so the following onCreate steps still run.
        try {

            StringBuilder sb = new StringBuilder();
            sb.append(" CREATE TABLE tb_config (");
            sb.append("        id_config       INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append("        ra_nomecfg      TEXT          NOT NULL,            ");
            sb.append("        ra_configuracao TEXT                  ,            ");
            sb.append("        ra_informacao   TEXT                  ,            ");
            sb.append("        ra_complemento  TEXT                  ,            ");
            sb.append("        ra_controle     TEXT)                              ");

            db.execSQL(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Criando TABELA Notificacoes/Alertas
    private void CriarTabelaNotificacoes(SQLiteDatabase db){

        try {

            StringBuilder sb = new StringBuilder();
            sb.append(" CREATE TABLE tb_alertas (");
            sb.append("        id_alerta       INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb.append("        id_device       INTEGER       NOT NULL,            ");
            sb.append("        ra_device_name  TEXT                  ,            ");
            sb.append("        ra_alerta       TEXT                  ,            ");
            sb.append("        ra_datahora     TEXT)                              ");

            db.execSQL(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Criando TABELA Rastreador Salvos Localmente
    private void CriaTBRastreador(SQLiteDatabase db) {

        try {

            StringBuilder sb = new StringBuilder();
            sb.append(" CREATE TABLE tb_rastreador (");
            sb.append(" id_rastreador  INTEGER PRIMARY KEY AUTOINCREMENT,  ");
            sb.append(" id_plataforma  INTEGER, ");
            sb.append(" ra_name         TEXT,   ");
            sb.append(" ra_phone        TEXT,   ");
            sb.append(" ra_uniqueid     TEXT,   ");
            sb.append(" ra_category     TEXT,   ");
            sb.append(" ra_contact      TEXT,   ");
            sb.append(" ra_model        TEXT)   ");

            db.execSQL(sb.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //Inserindo Registros Login Plataforma
    private void InserirUsuarioSenhaConfig(SQLiteDatabase db){

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" INSERT INTO tb_config (");
            sb.append(" ra_nomecfg, ra_informacao, ra_complemento) ");
            // Seeds userPlataforma with empty informacao and complemento, while ra_configuracao
            // and ra_controle stay NULL.
            sb.append(" VALUES (\"userPlataforma\", \"\", \"\")      ");

            db.execSQL(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Inserindo Registros Configuracoes Mapa
    private void InserirRegistroConfigMapa(SQLiteDatabase db) {

        try {

            StringBuilder sb = new StringBuilder();
            sb.append(" INSERT INTO tb_config (");
            sb.append(" ra_nomecfg, ra_informacao, ra_complemento, ra_configuracao, ra_controle) ");
            // Each of the four value columns gets its starting text, e.g. ra_complemento starts as
            // mapa_normal.
            sb.append(" VALUES (\"configuracoes\", \"notificacao_on\",\"mapa_normal\",\"traffic_off\",\"legenda_off\")      ");

            db.execSQL(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first when
     * needed; repositories call close afterwards.
     */
    public SQLiteDatabase GetConexaoDataBase() {
        return getWritableDatabase();
    }

    /**
     * Same as calling close directly, which is what the repositories do.
     */
    public void GetFimConexaoDatabase() {
        close();
    }

    //Inserindo Registro Pede Senha App
    private void PedeSenhaApp(SQLiteDatabase db){

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" INSERT INTO tb_config (");
            sb.append(" ra_nomecfg, ra_configuracao, ra_informacao, ra_complemento, ra_controle) ");
            // All four value columns start as nao.
            sb.append(" VALUES (\"pedeSenha\", \"nao\", \"nao\", \"nao\", \"nao\")      ");

            db.execSQL(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
