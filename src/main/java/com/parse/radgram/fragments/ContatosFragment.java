/*
 * Lists every other user, ordered by username, in a searchable list and opens a user's feed on
 * tap. usuarios holds the full result of the last query, and listaDeUsuarios, the list given to
 * the adapter, is narrowed from it by searchItem as the search text grows. getUsuarios refills
 * both lists in the background and reapplies the current search text. It runs at start, on pull to
 * refresh, and whenever the field becomes empty, which is how deleting characters widens the list
 * again.
 */
package com.parse.radgram.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.radgram.R;
import com.parse.radgram.activity.FeedUsuariosActivity;
import com.parse.radgram.adapter.UsuariosAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContatosFragment extends Fragment {


    private SearchView procuraContato;
    private EditText searchEditText;
    private ArrayAdapter<ParseUser> adapter;
    private ArrayList<ParseUser> usuarios;
    private ArrayList<ParseUser> listaDeUsuarios;
    private ArrayList<ParseUser> listaDeUsuariosIntacta;
    private ListView listaContatos;
    private ParseQuery<ParseUser> query;
    private SwipeRefreshLayout swipeContatos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contatos, container, false);

        swipeContatos = view.findViewById(R.id.swipeContatos);
        // The spinner is turned off as soon as the query is started, not when its callback
        // arrives.
        swipeContatos.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getUsuarios();
                        swipeContatos.setRefreshing(false);
                    }
                }
        );

        usuarios = new ArrayList<>();
        listaDeUsuarios = new ArrayList<>(usuarios);
        listaDeUsuariosIntacta = listaDeUsuarios;
        listaContatos = view.findViewById(R.id.lista_contatos);
        adapter = new UsuariosAdapter(getActivity(), listaDeUsuarios);
        listaContatos.setAdapter(adapter);
        procuraContato = view.findViewById(R.id.procuraContato);
        searchEditText = procuraContato.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(view.getResources().getColor(R.color.preto));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text reloads the full list from the server instead of copying usuarios
                // back into listaDeUsuarios.
                if(s.toString().equals("")){
                    getUsuarios();
                }else{
                    // An event that removes more characters than it inserts is taken as a deletion.
                    // Clearing the field re-enters this listener with empty text, which reloads
                    // everyone. Filtering only removes users, so it cannot widen by itself.
                    if(count >= before){
                        searchItem(s.toString());
                    }else{
                        System.out.println("Log: Tá digitando o backspace");
                        searchEditText.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        getUsuarios();

        listaContatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes listaDeUsuarios, the list given to the adapter, so it matches
                // the filtered rows. Each user needs a nome field for this call.
                ParseUser usuario = listaDeUsuarios.get(position);

                Intent intent = new Intent(getActivity(), FeedUsuariosActivity.class);
                intent.putExtra("username", usuario.getUsername());
                intent.putExtra("nome", usuario.get("nome").toString());
                startActivity(intent);

            }
        });


        return view;
    }

    /**
     * Removes from listaDeUsuarios each user whose username does not contain texto, case
     * sensitive. Looping over usuarios lets it remove from the shown list without changing the
     * list being iterated. Users already removed stay removed: 'ana' and 'bia' filtered by 'a'
     * keeps both, then 'an' drops 'bia'. An empty texto removes no one, since every string
     * contains the empty string.
     */
    private void searchItem(String texto) {

        for (ParseUser usuario : usuarios) {
            if(!usuario.get("username").toString().contains(texto)){
                listaDeUsuarios.remove(usuario);
            }
        }

        adapter.notifyDataSetChanged();


    }

    private void getUsuarios(){

        query = ParseUser.getQuery();
        // Requires a logged-in user; the current user is left out of the list.
        query.whereNotEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.orderByAscending("username");
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {

                if (e == null) {

                    // An empty or failed result leaves both lists as they were.
                    if (objects.size() > 0) {

                        // Both lists are rebuilt from the same result, so filtering starts again
                        // from every user.
                        usuarios.clear();
                        listaDeUsuarios.clear();

                        for (ParseUser user : objects) {
                            usuarios.add(user);
                            listaDeUsuarios.add(user);
                        }

                        // Keeps the list narrowed to the search text still in the field.
                        searchItem(searchEditText.getText().toString());
                        adapter.notifyDataSetChanged();

                    }

                } else {
                    e.printStackTrace();
                }

            }
        });

    }

}
