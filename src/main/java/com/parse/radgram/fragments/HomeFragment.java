/*
 * Shows the current user's profile: name, photo, counts of posts, following and followers, and a
 * newest-first list of the user's own posts. getInformacoesUsuario sets the name and starts three
 * independent background count queries. Each query writes its own TextView when it returns, so the
 * counts can appear in any order. getPostagens first queries the user's own _User row to fill mapa
 * with the photo URL, then runs the posts query, whose callback puts that URL on each post and
 * refreshes the postagens list shared with PostagemAdapter. Pull to refresh reruns only the
 * counts.
 */
package com.parse.radgram.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.radgram.R;
import com.parse.radgram.adapter.PostagemAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {


    private TextView nomeUsuario;
    private TextView quantidadePostagens;
    private TextView quantidadeSeguindo;
    private TextView quantidadeSeguidores;
    private ParseQuery<ParseObject> queryPostagens;
    private ParseQuery<ParseObject> querySeguindo;
    private ParseQuery<ParseObject> querySeguidores;
    private ListView listaFotos;
    private ArrayAdapter<ParseObject> adapter;
    private ArrayList<ParseObject> postagens;
    private ParseUser usuario;
    private CircleImageView imagemCirculada;
    private SwipeRefreshLayout swipeInformacoes;
    private ParseQuery<ParseObject> query;
    private ArrayMap<String, String> mapa;
    ParseQuery<ParseUser> usuariosQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        nomeUsuario = view.findViewById(R.id.nomeUsuarioHome);
        quantidadePostagens = view.findViewById(R.id.quantidadePostagensHome);
        quantidadeSeguindo = view.findViewById(R.id.quantidadeSeguindoHome);
        quantidadeSeguidores = view.findViewById(R.id.quantidadeSeguidoresHome);

        swipeInformacoes = view.findViewById(R.id.swipeHomeInformacoes);
        swipeInformacoes.setSize(SwipeRefreshLayout.LARGE);
        swipeInformacoes.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getInformacoesUsuario();
                        // The spinner stops right after the queries are started; the counts arrive
                        // later.
                        swipeInformacoes.setRefreshing(false);
                    }
                }
        );

        imagemCirculada = view.findViewById(R.id.fotocirculada);
        // usuario is read once here, so the photo below is set only when the view is created; the
        // refresh paths do not touch it.
        usuario = ParseUser.getCurrentUser();

        postagens = new ArrayList<>();

        RelativeLayout empty =  view.findViewById(R.id.rl_vazio);

        listaFotos = view.findViewById(R.id.list_postagens_home);
        listaFotos.setEmptyView(empty);
        adapter = new PostagemAdapter(getActivity(), postagens);
        listaFotos.setAdapter(adapter);

        // Without a fotoperfil file, the layout's own image stays in place.
        if(usuario.getParseFile("fotoperfil") != null){
            Picasso.with(getActivity()).load(usuario.getParseFile("fotoperfil").getUrl()).fit().into(imagemCirculada);
        }

        getInformacoesUsuario();
        getPostagens();

        return view;
    }

    private void getInformacoesUsuario() {

        // Requires a logged-in user whose nome field is set.
        nomeUsuario.setText(ParseUser.getCurrentUser().get("nome").toString());

        // The query fields are replaced on every call, so each refresh starts new queries.
        queryPostagens = new ParseQuery<>("Imagem");
        queryPostagens.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        queryPostagens.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if(e == null){
                    // The count is the size of the returned list; for example, three matching
                    // Imagem rows show "3".
                    quantidadePostagens.setText("" + objects.size());
                }else{
                    Toast.makeText(getActivity(), "Não foi possível recuperar a quantidade de postagens", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        querySeguindo = new ParseQuery<>("Contatos");
        // Rows owned by the user through usernameDono count as following.
        querySeguindo.whereEqualTo("usernameDono", ParseUser.getCurrentUser().getUsername());
        querySeguindo.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if(e == null){
                    quantidadeSeguindo.setText("" + objects.size());
                }else{
                    Toast.makeText(getActivity(), "Não foi possível recuperar a quantidade de pessoas seguindo", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        querySeguidores = new ParseQuery<>("Contatos");
        // Rows naming the user as usernameAmigo count as followers.
        querySeguidores.whereEqualTo("usernameAmigo", ParseUser.getCurrentUser().getUsername());
        querySeguidores.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if(e == null){
                    quantidadeSeguidores.setText("" + objects.size());
                }else{
                    Toast.makeText(getActivity(), "Não foi possível recuperar a quantidade de seguidores", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
    }

    public void atualizarInformacoes(){
        getInformacoesUsuario();
    }

    private void getPostagens() {

        mapa = new ArrayMap<>();

        usuariosQuery = ParseQuery.getQuery("_User");
        // Limited to the current user, so mapa holds at most the user's own photo URL, which every
        // post below shares since all the posts are the user's.
        usuariosQuery.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());

        query = ParseQuery.getQuery("Imagem");
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.orderByDescending("createdAt");
        final FindCallback<ParseObject> mostrarPostagens = new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if (e == null) {

                    // An empty result leaves earlier posts listed; postagens is cleared only when
                    // there is something to replace it.
                    if (objects.size() > 0) {

                        postagens.clear();

                        for (ParseObject parseObject : objects) {
                            if(mapa.containsKey(parseObject.get("username"))){
                                // Copies the user's fotoperfil URL into the post's fotoPerfil
                                // field, the key PostagemAdapter reads for the avatar.
                                parseObject.put("fotoPerfil", mapa.get(parseObject.get("username")));
                            }
                            postagens.add(parseObject);
                        }

                        adapter.notifyDataSetChanged();

                    }

                } else {
                    e.printStackTrace();
                }

            }
        };

        // The user is fetched in the background, and the posts query starts only when it arrives,
        // so mapa is filled before mostrarPostagens reads it.
        usuariosQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> listas, ParseException e) {
                if (e == null) {
                    for (ParseUser usuario : listas) {
                        if(usuario.has("fotoperfil")){
                            mapa.put(usuario.get("username").toString(), usuario.getParseFile("fotoperfil").getUrl());
                        }
                    }
                } else {
                    e.printStackTrace();
                }
                // Starts the posts query even if the user query failed; the posts then show
                // without a profile photo.
                query.findInBackground(mostrarPostagens);
            }
        });

    }

    /**
     * Reruns the whole chain, rebuilding mapa and both queries.
     */
    public void atualizaPostagens(){
        getPostagens();
    }
}
