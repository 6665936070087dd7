/*
 * Turns ParseUser objects into ListView rows, reusing a recycled row view when one is offered and
 * inflating a new one otherwise.
 */
package com.parse.radgram.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.radgram.R;

import java.util.ArrayList;

/**
 * Binds each user into a lista_usuarios row: username and name ("nome"). The list is shared with
 * ContatosFragment, which changes it in place and then calls notifyDataSetChanged.
 */
public class UsuariosAdapter extends ArrayAdapter<ParseUser> {

    private Context context;
    /**
     * The same list object given to super, so the count ArrayAdapter reports and the rows read
     * here by position come from one list.
     */
    private ArrayList<ParseUser> usuarios;

    public UsuariosAdapter(@NonNull Context c, @NonNull ArrayList<ParseUser> objects) {
        // Resource 0 because getView inflates its own layout.
        super(c, 0, objects);
        this.context = c;
        this.usuarios = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed so the layout's XML params apply; attachToRoot is false because
            // the ListView adds the row itself.
            view = inflater.inflate(R.layout.lista_usuarios, parent, false);
        }

        ParseUser usuario = usuarios.get(position);
        TextView username = view.findViewById(R.id.usernameLista);
        TextView nome = view.findViewById(R.id.nomeLista);

        username.setText(usuario.getUsername());
        // A user without "nome" gives null from getString, which leaves the field empty.
        nome.setText(usuario.getString("nome"));

        return view;
    }
}
