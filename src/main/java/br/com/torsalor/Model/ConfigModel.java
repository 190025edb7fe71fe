/*
 * Carries one tb_config row, which is a name in ra_nomecfg plus four free-text value columns;
 * ConfigRepository.GetConfig fills it by name, and Atualizar writes the name and values back by
 * matching id_config, so that id has to come from an earlier read.
 */
package br.com.torsalor.Model;

public class ConfigModel {

    /**
     * Row key; Atualizar uses it as the update's WHERE value and never writes it.
     */
    private int id_config;
    private String ra_nomecfg;
    private String ra_configuracao;
    private String ra_informacao;
    private String ra_complemento;
    private String ra_controle;

    public int getId_config() {
        return id_config;
    }

    public void setId_config(int id_config) {
        this.id_config = id_config;
    }

    public String getRa_nomecfg() {
        return ra_nomecfg;
    }

    public void setRa_nomecfg(String ra_nomecfg) {
        this.ra_nomecfg = ra_nomecfg;
    }

    public String getRa_configuracao() {
        return ra_configuracao;
    }

    public void setRa_configuracao(String ra_configuracao) {
        this.ra_configuracao = ra_configuracao;
    }

    public String getRa_informacao() {
        return ra_informacao;
    }

    public void setRa_informacao(String ra_informacao) {
        this.ra_informacao = ra_informacao;
    }

    public String getRa_complemento() {
        return ra_complemento;
    }

    public void setRa_complemento(String ra_complemento) {
        this.ra_complemento = ra_complemento;
    }

    public String getRa_controle() {
        return ra_controle;
    }

    public void setRa_controle(String ra_controle) {
        this.ra_controle = ra_controle;
    }
}
