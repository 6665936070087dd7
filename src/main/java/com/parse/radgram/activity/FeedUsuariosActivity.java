/*
 * Shows another user's profile: their photo, post, following and follower counts, a follow button
 * and their posts in a list. onCreate reads the username and display name from the launching
 * Intent and starts background Parse queries whose callbacks fill the views. Only getPostagens
 * chains two queries, fetching the user's photo URL before the posts. The button's label
 * ("Adicionar" or "Seguindo", set by checarContatoAdicionado or a save) decides whether a tap
 * saves a new Contatos row. After a save, getInformacoesContato runs again so the counts include
 * the new row.
 */
package com.parse.radgram.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.radgram.R;
import com.parse.radgram.adapter.PostagemAdapter;
import com.parse.radgram.helper.DialogCustom;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedUsuariosActivity extends AppCompatActivity {

    private CircleImageView imagemCirculada;
    private TextView quantidadePostagens;
    private TextView quantidadeSeguindo;
    private TextView quantidadeSeguidores;
    private Button botaoAdicionaContato;
    /**
     * Holds the Contatos row being saved; each call to adicionaContato replaces it.
     */
    private ParseObject novoContato;
    /**
     * The query fields are reassigned on every call that uses them, so each holds only the latest
     * query of its kind.
     */
    private ParseQuery<ParseUser> queryFotoPerfil;
    private ParseQuery<ParseObject> queryPostagens;
    private ParseQuery<ParseObject> querySeguindo;
    private ParseQuery<ParseObject> querySeguidores;
    private ParseQuery<ParseObject> queryContatos;

    private String userName;
    private String nome;
    private Toolbar toolbarFeed;

    private ListView listaFeedUsuarios;
    private ArrayList<ParseObject> postagens;
    private ArrayAdapter<ParseObject> adapter;

    private ParseQuery<ParseObject> query;
    ParseQuery<ParseUser> usuariosQuery;

    /**
     * Maps a username to that user's profile photo URL; getPostagens rebuilds it on each call
     * before any post is read.
     */
    private ArrayMap<String,String> mapa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_usuarios);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = this.getIntent();
        // userName is the key for every query in this activity; nome only sets the toolbar title.
        userName = intent.getStringExtra("username");
        nome = intent.getStringExtra("nome");

        imagemCirculada = findViewById(R.id.fotocirculada_contato);
        quantidadePostagens = findViewById(R.id.quantidadePostagensContato);
        quantidadeSeguindo = findViewById(R.id.quantidadeSeguindoContato);
        quantidadeSeguidores = findViewById(R.id.quantidadeSeguidoresContato);
        botaoAdicionaContato = findViewById(R.id.botaoAdicionarContato);

        // Must come after the button is found, since the check disables it at once and re-enables
        // it when the reply arrives.
        checarContatoAdicionado(userName);

        botaoAdicionaContato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision rests on the label text: only "Adicionar" saves a row, and any
                // other label, such as the "Seguindo" set by mudarBotao, only shows a toast.
                if(botaoAdicionaContato.getText().toString().equals("Adicionar")) {
                    adicionaContato(userName);
                } else {
                    Toast.makeText(getApplicationContext(), "Vocês já são amigos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbarFeed = findViewById(R.id.toolbarFeedUsuario);
        toolbarFeed.setTitleTextColor(getResources().getColor(R.color.preto));
        toolbarFeed.setTitle(nome);

        toolbarFeed.setNavigationIcon(R.drawable.ic_keyboard_return);
        setSupportActionBar(toolbarFeed);

        postagens = new ArrayList<>();
        listaFeedUsuarios = findViewById(R.id.lista_feed_usuarios);
        // The adapter shares the postagens list, so getPostagens fills this same list and calls
        // notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
        adapter = new PostagemAdapter(getApplicationContext(),postagens);
        listaFeedUsuarios.setAdapter(adapter);

        // Both calls only start background queries and return at once, so their replies can arrive
        // in any order.
        getInformacoesContato(userName);
        getPostagens();
    }

    /**
     * Saves a Contatos row with the current user as usernameDono and the profiled user as
     * usernameAmigo, so a success adds one to the follower count shown after the refresh.
     */
    private void adicionaContato(final String username){
        // Disabled until the save answers, so a second tap saves no second row.
        botaoAdicionaContato.setEnabled(false);
        novoContato = new ParseObject("Contatos");
        novoContato.put("usernameDono", ParseUser.getCurrentUser().getUsername());
        novoContato.put("usernameAmigo",username);
        novoContato.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Re-enabled on both outcomes; after a failure the label still reads "Adicionar",
                // so a later tap tries the save again.
                botaoAdicionaContato.setEnabled(true);
                if(e == null ) {
                    mudarBotao();
                    getInformacoesContato(username);
                } else {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Erro ao salvar o contato", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Because onClick compares the label text, this change of text is what turns later taps into
     * the toast instead of another save.
     */
    private void mudarBotao(){
        botaoAdicionaContato.setText("Seguindo");
        botaoAdicionaContato.setTextColor(getResources().getColor(R.color.preto));
        botaoAdicionaContato.setBackgroundColor(getResources().getColor(R.color.cinza));
    }

    /**
     * Loads the profiled user's Imagem rows, newest first, into postagens and puts the user's
     * photo URL on each row under "fotoPerfil".
     */
    public void getPostagens(){
        final DialogCustom dialog = new DialogCustom(this,0);
        mapa = new ArrayMap<>();
        usuariosQuery = ParseQuery.getQuery("_User");
        usuariosQuery.whereEqualTo("username",userName);
        final ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Imagem");
        query.whereEqualTo("username",userName);
        query.orderByDescending("createdAt");
        final FindCallback<ParseObject> mostrarPostagens = new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if (objects.size() > 0) {
                        // Cleared so a second run replaces the list instead of appending the same
                        // posts again.
                        postagens.clear();
                        dialog.setarTamanho(objects.size());
                        for (ParseObject parseObject : objects) {
                            // Every post here has username equal to userName, so either all posts
                            // get the URL or, when the user has no "fotoperfil", none do.
                            if(mapa.containsKey(parseObject.get("username"))){
                                parseObject.put("fotoPerfil",mapa.get(parseObject.get("username")));
                            }
                            postagens.add(parseObject);
                            // Passes the running count, so three posts give setarTamanho(3)
                            // followed by incrementar(1), (2) and (3).
                            dialog.incrementar(postagens.size());
                        }
                        adapter.notifyDataSetChanged();
                        dialog.checarFim();
                    }else{
                        dialog.desfazer();
                        Toast.makeText(getApplicationContext(),"Essa pessoa não tem fotos ainda",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.desfazer();
                    Toast.makeText(getApplicationContext(),"Erro ao recuperar o Feed do usuário",Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The user is fetched in the background, and the posts query starts only when the reply
        // arrives, so mapa is filled before mostrarPostagens reads it.
        usuariosQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> listas, ParseException e) {
                if (e == null) {
                    for(ParseUser usuario : listas){
                        if(usuario.has("fotoperfil")) {
                            // Users without "fotoperfil" are skipped, leaving no entry for their
                            // username.
                            mapa.put(usuario.get("username").toString(), usuario.getParseFile("fotoperfil").getUrl());
                        }
                    }
                } else {e.printStackTrace();}
                // Runs on both branches, so if the user query fails the posts still load, only
                // without a photo URL.
                query.findInBackground(mostrarPostagens);
            }
        });
    }

    /**
     * Looks for a Contatos row from the current user to this username; any match switches the
     * button to "Seguindo". On an error the label is left as it was.
     */
    private void checarContatoAdicionado(String username){
        // Disabled until the check answers, so a tap cannot follow a profile already followed.
        botaoAdicionaContato.setEnabled(false);
        queryContatos = ParseQuery.getQuery("Contatos");
        queryContatos.whereEqualTo("usernameDono", ParseUser.getCurrentUser().getUsername());
        queryContatos.whereEqualTo("usernameAmigo", username);
        queryContatos.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                botaoAdicionaContato.setEnabled(true);
                if(e == null) {
                   if(objects.size()>0){
                       mudarBotao();
                   }
                } else {
                    Toast.makeText(getApplicationContext(), "Erro ao checar se o usuário é amigo",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts four independent queries, each updating one view when it answers; each count is the
     * size of the returned list, so three matching rows show "3".
     */
    private void getInformacoesContato(String username){
        queryFotoPerfil = new ParseQuery<ParseUser>("_User");
        queryFotoPerfil.whereEqualTo("username",username);
        // whereExists makes a user without a photo return an empty list, leaving the image view
        // unchanged.
        queryFotoPerfil.whereExists("fotoperfil");
        queryFotoPerfil.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e == null) {
                    if(objects.size()>0){
                        // Each match loads into the same view, so with several matches the last
                        // load shown wins.
                        for(ParseUser usuario:objects){
                            Picasso.with(getApplicationContext())
                                    .load(usuario.getParseFile("fotoperfil").getUrl())
                                    .fit()
                                    .into(imagemCirculada);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Não foi possível recuperar a foto do perfil do usuário",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        queryPostagens = new ParseQuery<ParseObject>("Imagem");
        queryPostagens.whereEqualTo("username",username);
        queryPostagens.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null) {
                    // The empty string turns the count into text; setText with a bare int would
                    // treat it as a string resource id.
                    quantidadePostagens.setText(objects.size()+"");
                } else {
                    Toast.makeText(getApplicationContext(), "Não foi possível recuperar a quantidade de postagens",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        querySeguindo = new ParseQuery<ParseObject>("Contatos");
        // Rows this user created as usernameDono are the people they follow.
        querySeguindo.whereEqualTo("usernameDono",username);
        querySeguindo.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null) {
                    quantidadeSeguindo.setText(objects.size()+"");
                } else {
                    Toast.makeText(getApplicationContext(), "Não foi possível recuperar a quantidade de pessoas seguindo",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        querySeguidores = new ParseQuery<ParseObject>("Contatos");
        // Rows naming this user as usernameAmigo are the people following them.
        querySeguidores.whereEqualTo("usernameAmigo",username);
        querySeguidores.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null) {
                    quantidadeSeguidores.setText(objects.size()+"");
                } else {
                    Toast.makeText(getApplicationContext(), "Não foi possível recuperar a quantidade de seguidores", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }
}
