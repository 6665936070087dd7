/*
 * Shows the newest-first posts of the accounts the current user has in Contatos, with each
 * poster's profile photo. getPostagensFeedAmigos chains two background queries. The first fetches
 * all users to build mapa from username to profile photo URL. The second fetches the posts, and
 * its callback copies those URLs into each post and refreshes the postagens list shared with
 * PostagemAdapter. A flag chooses whether a DialogCustom tracks the load: the first load and
 * atualizarPostagensFeedAmigos use it, pull to refresh does not.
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.radgram.R;
import com.parse.radgram.adapter.PostagemAdapter;
import com.parse.radgram.helper.DialogCustom;

import java.util.ArrayList;
import java.util.List;

public class FeedAmigosFragment extends Fragment {


    private ListView listaFeedFotos;
    private SwipeRefreshLayout swipeFeed;
    private ArrayAdapter<ParseObject> adapterFeed;
    private ArrayList<ParseObject> postagens;
    private ParseQuery<ParseObject> queryContatos;
    private DialogCustom dialog;
    private ArrayMap<String, String> mapa;

    ParseQuery<ParseUser> usuariosQuery;
    ParseQuery<ParseObject> imagensQuery;
    private ArrayList<ParseObject> fotoPerfil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feed_amigos, container, false);

        swipeFeed = view.findViewById(R.id.swipeFeedAmigos);
        swipeFeed.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getPostagensFeedAmigos(0);
                        swipeFeed.setRefreshing(false);
                    }
                }
        );

        postagens = new ArrayList<>();
        fotoPerfil = new ArrayList<>();

        RelativeLayout empty =  view.findViewById(R.id.rl_vazio);

        listaFeedFotos = view.findViewById(R.id.list_postagen_feed_amigos);
        // rl_vazio is shown by the ListView whenever postagens is empty.
        listaFeedFotos.setEmptyView(empty);
        adapterFeed = new PostagemAdapter(getActivity(), postagens);
        listaFeedFotos.setAdapter(adapterFeed);

        getPostagensFeedAmigos(1);

        return view;
    }

    /**
     * A mostrarDialog of 1 creates a new DialogCustom and drives it through the load; any other
     * value skips every dialog call. mapa and all three queries are rebuilt on each call.
     */
    private void getPostagensFeedAmigos(final int mostrarDialog) {

        int exibir = mostrarDialog;
        if (exibir == 1) dialog = new DialogCustom(getActivity(), 0);

        mapa = new ArrayMap<>();

        usuariosQuery = ParseQuery.getQuery("_User");

        queryContatos = ParseQuery.getQuery("Contatos");
        queryContatos.whereEqualTo("usernameDono", ParseUser.getCurrentUser().getUsername());
        queryContatos.whereNotEqualTo("usernameAmigo", ParseUser.getCurrentUser().getUsername());

        imagensQuery = ParseQuery.getQuery("Imagem");
        imagensQuery.whereNotEqualTo("username", ParseUser.getCurrentUser().getUsername());
        imagensQuery.orderByDescending("createdAt");
        // Matches posts whose username equals usernameAmigo in the Contatos rows owned by the
        // current user, leaving out the user's own posts.
        imagensQuery.whereMatchesKeyInQuery("username", "usernameAmigo", queryContatos);

        final int exibirDialog = exibir;
        final FindCallback<ParseObject> mostrarPostagens = new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {

                    // With zero posts, postagens is not cleared, so earlier posts stay listed.
                    if (objects.size() > 0) {

                        // The dialog gets the result count first, then one incrementar per post,
                        // and checarFim once the list is refreshed. An empty result or an error
                        // calls desfazer instead.
                        if (exibirDialog == 1) dialog.setarTamanho(objects.size());

                        postagens.clear();

                        for (ParseObject parseObject : objects) {
                            // Users hold the photo under fotoperfil, while posts carry it as
                            // fotoPerfil, the key PostagemAdapter reads. Posters without a photo
                            // keep the anonymous avatar.
                            if(mapa.containsKey(parseObject.get("username"))){
                                parseObject.put("fotoPerfil", mapa.get(parseObject.get("username")));
                            }
                            postagens.add(parseObject);
                            if (exibirDialog == 1) dialog.incrementar(objects.size());
                        }

                        adapterFeed.notifyDataSetChanged();
                        if (exibirDialog == 1) dialog.checarFim();

                    } else {
                        if (exibirDialog == 1) dialog.desfazer();
                    }

                } else {
                    e.printStackTrace();
                    if (exibirDialog == 1) dialog.desfazer();
                }
            }
        };

        // The users are fetched in the background, and the posts query starts only when they
        // arrive, so mapa is complete before mostrarPostagens reads it.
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
                // Runs even when the users query fails; mapa then stays empty and no profile
                // photos are attached.
                imagensQuery.findInBackground(mostrarPostagens);
            }
        });
    }

    public void atualizarPostagensFeedAmigos(){
        getPostagensFeedAmigos(1);
    }

}
