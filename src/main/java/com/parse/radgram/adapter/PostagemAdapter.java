/*
 * Binds Parse post objects to rows of the lista_postagem layout for a ListView. Each row shows the
 * post image, the poster's username, optional text and a profile photo, with images fetched by
 * Picasso from their URLs.
 */
package com.parse.radgram.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.radgram.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PostagemAdapter extends ArrayAdapter<ParseObject> {


    private Context context;
    private ArrayList<ParseObject> postagens;


    /**
     * Passes resource id 0 because getView inflates its own layout. The same list object is kept
     * in postagens, so a caller that changes it and calls notifyDataSetChanged sees the change
     * here.
     */
    public PostagemAdapter(@NonNull Context c, @NonNull ArrayList<ParseObject> objects) {
        super(c, 0, objects);
        this.context = c;
        this.postagens = objects;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_postagem, parent, false);
        }

        if (postagens.size() > 0) {

            ImageView imagemPostagem = view.findViewById(R.id.imagem_lista_postagem);
            TextView nomePostagem = view.findViewById(R.id.nomeUsuarioPostagem);
            TextView textoPostagem = view.findViewById(R.id.textoPostagem);
            ImageView fotoPerfil = view.findViewById(R.id.fotocirculadaPostagem);
            // Resets the avatar to the anonymous drawable first, because a recycled row may still
            // show the photo of the post it held before. Picasso replaces it only when this post
            // carries a fotoPerfil URL.
            fotoPerfil.setImageDrawable(view.getResources().getDrawable(R.drawable.fotoanonima));

            ParseObject p = postagens.get(position);

            String texto = "";

            if(p.get("texto") != null){
                texto = p.get("texto").toString();
            }

            if(p.get("fotoPerfil") != null){
                String pegarFoto = (String) p.get("fotoPerfil");
                Picasso.with(context).load(pegarFoto).fit().into(fotoPerfil);
            }

            // Expects username and the imagem file on every post; only texto and fotoPerfil are
            // optional.
            nomePostagem.setText(p.get("username").toString());

            Picasso.with(context).load(p.getParseFile("imagem").getUrl()).fit().into(imagemPostagem);
            textoPostagem.setText(texto);

        }

        return view;
    }
}
