/*
 * Formats device data for display: GeraInfoView joins a status phrase, ignition, battery level,
 * last fix time and an address into multi-line text. GetSituacao splits the time since the last
 * fix into days, hours, minutes and seconds and picks a phrase from device status and speed; the
 * address is reverse-geocoded through GetCityByLocation only when the position lacks one. Results
 * are kept in the fields diff, status and address, overwritten on every call.
 */
package br.com.torsalor.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import br.com.torsalor.Model.Device;
import br.com.torsalor.Model.Position;
import br.com.torsalor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Tools {

    private GetCityByLocation getEndereco;

    /**
     * Hold values from the latest GeraInfoView call; GetDiff writes diff as well.
     */
    private String diff;
    private String status;
    private String address;

    public Tools() {
        getEndereco = new GetCityByLocation();
    }

    public String FormataData(Date data) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        // The zone is fixed to America/Sao_Paulo, so output does not follow the phone's own zone.
        sdf.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));

        return sdf.format(data);
    }

    public Dialog DialogEspera(Dialog pDialog, Context context, String msg) {
        // The passed dialog is replaced by a new cancelable one built from progress_bar, which is
        // shown and returned.
        pDialog = new Dialog(context);
        pDialog.setContentView(R.layout.progress_bar);
        pDialog.setCancelable(true);
        TextView message = (TextView) pDialog.findViewById(R.id.message);
        message.setText(msg);
        pDialog.show();

        return pDialog;
    }

    public String GetSituacao(Date dataUpdate, String dataStatus, double velocidade) {
        Date now = new Date();

        String tempoDiff = GetDiff(dataUpdate);

        long diffM = now.getTime() - dataUpdate.getTime();
        long minutosTotais = diffM / (1000 * 60);

        // Example: 1 day 2 h 3 min 4 s elapsed gives diffD 1, diffH 2, diffMin 3, dseg 4 and the
        // text "1dias 2hs 3min 4seg ".
        long diffD = diffM / (1000 * 60 * 60 * 24);
        diffM -= diffD * (1000 * 60 * 60 * 24);
        long diffH = diffM / (1000 * 60 * 60);
        long diffMin = (diffM - diffH * (1000 * 60 * 60)) / (1000 * 60);
        long dseg = (diffM / 1000) % 60;

        String diffDias = Long.toString(diffD);
        String diffHoras = Long.toString(diffH);
        String diffMins = Long.toString(diffMin);
        String diffSegs = Long.toString(dseg);

        if (diffD == 0 && (diffH != 0)) {
            tempoDiff = diffHoras + "hs " + diffMins + "min " + diffSegs + "seg ";
        } else if (diffD == 0 && diffH == 0) {
            tempoDiff = diffMins + "min " + diffSegs + "seg ";
        } else {
            tempoDiff = diffDias + "dias " + diffHoras + "hs " + diffMins + "min "
                    + diffSegs + "seg ";
        }

        // Branch order matters: an online device under 3 km/h is always stopped; at 3 km/h or
        // more it is moving only while its last fix is under a whole minute old.
        if (dataStatus.equals("online") && velocidade < 3) {
            return "Parado a " + tempoDiff;
        } else if (dataStatus.equals("online") && minutosTotais >= 1) {
            return "Parado a " + tempoDiff;
        } else if (dataStatus.equals("online") && minutosTotais < 1) {
            // %.1f uses the default locale, so a pt-BR device shows a decimal comma.
            return "Movendo a " + String.format("%.1f", velocidade) + " km/h";
        } else {
            if (dataStatus.equals("unknown")) {
                return "Parado a " + tempoDiff;
            } else {
                return "Desconectado a " + tempoDiff;
            }
        }

    }

    public String GetDiff(Date dt_update) {
        Date now = new Date();

        // Any failure, such as a null date, yields "Informação não encontrada!" instead of a time
        // text.
        try {
            long diffM = now.getTime() - dt_update.getTime();

            long diffD = diffM / (1000 * 60 * 60 * 24);
            diffM -= diffD * (1000 * 60 * 60 * 24);
            long diffH = diffM / (1000 * 60 * 60);
            long diffMin = (diffM - diffH * (1000 * 60 * 60))
                    / (1000 * 60);
            long dseg = (diffM / 1000) % 60;

            String diffDias = Long.toString(diffD);
            String diffHoras = Long.toString(diffH);
            String diffMins = Long.toString(diffMin);
            String diffSegs = Long.toString(dseg);

            if (diffD == 0 && (diffH != 0)) {
                diff = diffHoras + "hs " + diffMins + "min " + diffSegs
                        + "seg ";
            } else if (diffD == 0 && diffH == 0) {
                diff = diffMins + "min " + diffSegs + "seg ";
            } else {
                diff = diffDias + "dias " + diffHoras + "hs " + diffMins
                        + "min " + diffSegs + "seg ";
            }
        } catch (Exception e) {
            e.printStackTrace();
            diff = "Informação não encontrada!";
        }

        return diff;
    }

    public String GeraInfoView(Context context, Position position, Device device) {

        // Multiplying by 1.852 turns knots into km/h, e.g. 10 becomes 18.52, the value GetSituacao
        // compares with 3.
        double velocidade = position.getSpeed() * (1.852);

        diff = GetDiff(position.getFixTime());

        status = GetSituacao(position.getFixTime(), device.getStatus(), velocidade);
        // Reverse geocoding runs only when the position has no address; any failure falls back to
        // the txt_not_address string.
        if (position.getAddress() == null) {
            try {
                address = getEndereco.getByLocation(context, position.getLatitude(), position.getLongitude()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                address = context.getString(R.string.txt_not_address);
            }
        } else {
            address = position.getAddress();
        }

        StringBuilder infoText = new StringBuilder();
        infoText.append(context.getString(R.string.txt_status)).append(": ").append(status).append('\n');
        // Ignition and battery lines appear only when those attributes exist; ignition must hold a
        // Boolean or the cast throws ClassCastException.
        if (position.getAttributes().get("ignition") != null)
            infoText.append("Ignição").append(": ").append(EscreverIgnicao((Boolean) position.getAttributes().get("ignition"))).append('\n');
        if (position.getAttributes().get("batteryLevel") != null)
            infoText.append("Bateria").append(": ").append(position.getAttributes().get("batteryLevel")).append('\n');
        infoText.append(context.getString(R.string.txt_last_update)).append(": ").append(FormataData(position.getFixTime())).append('\n');
        // The address line ends without a newline, so the text has no trailing line break.
        infoText.append(context.getString(R.string.txt_address)).append(": ").append(address);

        return infoText.toString();
    }

    private String EscreverIgnicao(boolean Ignicao) {
        String ignicao;

        try {
            // true maps to "Ligada" and false to "Desligada".
            if (Ignicao) {
                ignicao = "Ligada";
            } else {
                ignicao = "Desligada";
            }

        } catch (Exception e) {
            ignicao = "Nâo há ignição!";
            e.printStackTrace();
        }

        return ignicao;
    }
}
