/*
 * Shows a dialog with stop and resume buttons that send engine commands to one device through the
 * web service. On creation it parses the device id, asks the server for that device's command
 * types, and hides both buttons when fewer than two come back. Until that answer arrives the
 * buttons stay visible and usable. Each button sends a Command with a fixed type; on success it
 * shows a toast, plays a sound and dismisses the dialog. Type names become display text through a
 * static map of string resources.
 */
package br.com.torsalor;

import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torsalor.Model.Command;
import br.com.torsalor.Model.CommandType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SendDeviceCommandGPRS extends DialogFragment {

    public static final String EXTRA_DEVICE_ID = "deviceID";
    /**
     * Maps server command type names to string resources; unlisted types are shown by their raw
     * name.
     */
    private static Map<String, Integer> i10nMapping = new HashMap<String, Integer>();

    static {
        i10nMapping.put("engineStop", R.string.command_engine_stop);
        i10nMapping.put("engineResume", R.string.command_engine_resume);
    }

    private List<CommandTypeDataHolder> commandTypeDataHolders;
    private View bloqueio, desbloqueio;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_device_command_gprs, container, false);

        bloqueio = view.findViewById(R.id.imageButtonStop);
        desbloqueio = view.findViewById(R.id.imageButtonResume);


        // Long.parseLong throws NumberFormatException when the argument is absent or not a decimal
        // number.
        final long deviceId = Long.parseLong(getArguments().getString(EXTRA_DEVICE_ID));

        Call<List<CommandType>> call = ((MainApplication) getActivity().getApplication()).getService()
                .getCommandTypes(deviceId);

        call.enqueue(new WebServiceCallback<List<CommandType>>(getActivity()) {
            @Override
            public void onSuccess(Response<List<CommandType>> response) {
                // Rebuilt on each successful response, each holder pairing the raw type with its
                // display name.
                commandTypeDataHolders = new ArrayList<>();

                for (CommandType commandType : response.body()) {
                    String i10n = getI10nString(commandType.getType());
                    commandTypeDataHolders.add(new CommandTypeDataHolder(commandType.getType(), i10n));
                }

                // Only the count is checked, not which types arrived, so any two types keep both
                // buttons visible.
                if (commandTypeDataHolders.size() < 2) {
                    bloqueio.setVisibility(View.INVISIBLE);
                    desbloqueio.setVisibility(View.INVISIBLE);
                }
            }

        });

        desbloqueio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Command command = new Command();
                command.setDeviceId(deviceId);
                // The same key appears in i10nMapping, which gives its display text.
                command.setType("engineResume");

                Call<Command> call = ((MainApplication) getActivity().getApplication()).getService().sendCommand(command);

                call.enqueue(new WebServiceCallback<Command>(getActivity()) {
                    @Override
                    public void onSuccess(Response<Command> response) {


                        Toast.makeText(SendDeviceCommandGPRS.this.getActivity(), "Comando de DESBLOQUEIO Enviado", Toast.LENGTH_LONG).show();

                        // Any exception from creating or starting the player, including
                        // MediaPlayer.create returning null, is printed and the dialog still
                        // closes.
                        try {


                            MediaPlayer mpDesbloqueio = MediaPlayer.create(SendDeviceCommandGPRS.this.getActivity().getApplicationContext(), R.raw.desbloqueio);
                            mpDesbloqueio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Frees the player once the sound ends, since each success
                                    // creates a new one.
                                    mp.release();
                                }
                            });
                            mpDesbloqueio.start();


                        } catch (Exception e) {
                            e.printStackTrace();


                        }
                        SendDeviceCommandGPRS.this.dismiss();
                    }
                });


            }
        });

        bloqueio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Command command = new Command();
                command.setDeviceId(deviceId);
                // Same flow as the resume handler, differing only in type, message and sound.
                command.setType("engineStop");

                Call<Command> call = ((MainApplication) getActivity().getApplication()).getService().sendCommand(command);

                call.enqueue(new WebServiceCallback<Command>(getActivity()) {
                    @Override
                    public void onSuccess(Response<Command> response) {


                        Toast.makeText(SendDeviceCommandGPRS.this.getActivity(), "Comando de BLOQUEIO Enviado", Toast.LENGTH_LONG).show();

                        try {


                            MediaPlayer mpBloqueio = MediaPlayer.create(SendDeviceCommandGPRS.this.getActivity().getApplicationContext(), R.raw.bloqueio);
                            mpBloqueio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mpBloqueio.start();


                        } catch (Exception e) {
                            e.printStackTrace();


                        }
                        SendDeviceCommandGPRS.this.dismiss();
                    }
                });
            }
        });

        return view;
    }



    /**
     * Lists holders in a dropdown, showing the display name and storing the raw type as each row
     * view's tag.
     */
    class CommandTypeAdapter extends ArrayAdapter<CommandTypeDataHolder> {

        CommandTypeAdapter(List<CommandTypeDataHolder> commandTypeDataHolders) {
            super(getActivity(), R.layout.support_simple_spinner_dropdown_item, android.R.id.text1, commandTypeDataHolders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final CommandTypeDataHolder commandTypeDataHolder = getItem(position);

            ((TextView) view.findViewById(android.R.id.text1)).setText(commandTypeDataHolder.name);
            view.setTag(commandTypeDataHolder.type);

            return view;
        }

    }

    /**
     * Returns the resource text for a mapped type, and the type itself when it is unmapped or the
     * resource lookup throws.
     */
    private String getI10nString(String original) {
        String result;

        Integer i10n = i10nMapping.get(original);
        if (i10n != null) {
            try {
                result = getActivity().getResources().getText(i10n).toString();
            } catch (Exception e) {
                Log.w(SendDeviceCommandGPRS.class.getSimpleName(), e);
                result = original;
            }
        } else {
            result = original;
        }

        return result;
    }


    class CommandTypeDataHolder {
        private String name;
        private String type;

        /**
         * Takes the raw type first and the display name second; toString returns the name, which
         * ArrayAdapter shows by default.
         */
        public CommandTypeDataHolder(String cmdType, String cmdName) {
            this.type = cmdType;
            this.name = cmdName;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
