/*
 * Checks the three main-screen tabs against data created directly on the server through the
 * AppTeste helpers, reaching each tab's views through the pager adapter's live fragments. Many
 * rows are made while another user is logged in, so tests log back in or open the main screen
 * last, since the app reads the current user. Lists fill asynchronously, so assertions wait on
 * counts or texts. Usernames share a per-test prefix from unico, so sorting and filtering can be
 * checked among other users.
 */
package com.parse.radgram;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.radgram.activity.FeedUsuariosActivity;
import com.parse.radgram.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs: friends' feed, contacts, own profile. */
public class FragmentosTest extends AppTeste {

    static ParseObject item(ListView lista, int posicao) {
        // Rows of the feed and profile lists are ParseObjects read by their "texto" and
        // "fotoPerfil" keys.
        return (ParseObject) lista.getItemAtPosition(posicao);
    }

    @Test
    public void feedMostraSoAsPostagensDosSeguidosMaisNovasPrimeiroComAFotoDoAutor() throws Exception {
        String eu = unico("lia");
        cadastrar(eu, "Lia");
        MainActivity main = abrirMain();
        View feed = aba(main, 0);
        ListView lista = feed.findViewById(R.id.list_postagen_feed_amigos);
        // The empty placeholder shows before any posts load.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rl_vazio).getVisibility());
        // The first load ends before the posts exist, so only the refresh below can fill the list.
        Dialog primeiraCarga = ShadowDialog.getLatestDialog();
        esperar(() -> !primeiraCarga.isShowing());

        // Signing up logs in as the friend, so the photo is saved by that user.
        ParseUser amigo = cadastrar(unico("amigo"), "Amigo");
        amigo.put("fotoperfil", new ParseFile("perfil.png", new byte[]{4, 5}));
        amigo.save();
        postar(amigo.getUsername(), "primeira");
        postar(amigo.getUsername(), "segunda");
        String estranho = unico("estranho");
        cadastrar(estranho, "Estranho");
        postar(estranho, "alheia");
        // Logs back in as the tab's owner, who posts and follows the friend; her own post and the
        // stranger's must stay out of the feed.
        ParseUser.logIn(eu, SENHA);
        postar(eu, "minha");
        seguir(eu, amigo.getUsername());

        puxarParaAtualizar(feed.findViewById(R.id.swipeFeedAmigos));
        // Exactly two rows: the friend's posts only.
        esperar(() -> lista.getCount() == 2);
        // Newest post first.
        assertEquals("segunda", item(lista, 0).getString("texto"));
        assertEquals("primeira", item(lista, 1).getString("texto"));
        // The feed fills each row's "fotoPerfil" with the URL of the author's profile file.
        assertEquals(amigo.getParseFile("fotoperfil").getUrl(), item(lista, 0).getString("fotoPerfil"));
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals(amigo.getUsername(), texto(linha, R.id.nomeUsuarioPostagem));
        assertEquals(View.GONE, feed.findViewById(R.id.rl_vazio).getVisibility());

        // A failed load closes its dialog.
        encerrarSessao();
        // With the session deleted, the new main screen's load fails; the test only requires its
        // loading dialog to close.
        abrirMain();
        Dialog carregando = ShadowDialog.getLatestDialog();
        esperar(() -> !carregando.isShowing());
    }

    @Test
    public void contatosListaOsOutrosEmOrdemEAbremOPerfilAoToque() throws Exception {
        // An empty name gives a bare prefix, so the names appended to it sort ana, bruno, carla.
        String prefixo = unico("");
        cadastrar(prefixo + "bruno", "Bruno");
        cadastrar(prefixo + "ana", "Ana");
        // Carla signs up last and stays logged in, so she owns the list and must not appear in it.
        cadastrar(prefixo + "carla", "Carla");
        MainActivity main = abrirMain();
        ListView lista = aba(main, 1).findViewById(R.id.lista_contatos);
        // More than one rather than an exact count, since other users from this class can also be
        // listed.
        esperar(() -> lista.getCount() > 1);
        assertEquals(prefixo + "ana", ((ParseUser) lista.getItemAtPosition(0)).getUsername());
        assertEquals(prefixo + "bruno", ((ParseUser) lista.getItemAtPosition(1)).getUsername());
        for (int i = 0; i < lista.getCount(); i++) {
            assertNotEquals(prefixo + "carla", ((ParseUser) lista.getItemAtPosition(i)).getUsername());
        }
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Ana", texto(linha, R.id.nomeLista));

        // A tap opens the profile screen with that row's username and name as extras.
        lista.performItemClick(linha, 0, 0);
        Intent perfil = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedUsuariosActivity.class.getName(), perfil.getComponent().getClassName());
        assertEquals(prefixo + "ana", perfil.getStringExtra("username"));
        assertEquals("Ana", perfil.getStringExtra("nome"));
    }

    @Test
    public void buscaDeContatosEstreitaPeloUsuarioEOApagarTrazTodosDeVolta() throws Exception {
        String prefixo = unico("");
        cadastrar(prefixo + "ana", "Ana");
        cadastrar(prefixo + "bruna", "Bruna");
        cadastrar(prefixo + "zeca", "Zeca");
        MainActivity main = abrirMain();
        View contatos = aba(main, 1);
        ListView lista = contatos.findViewById(R.id.lista_contatos);
        // The SearchView's inner text field, found by the support library's id.
        EditText busca = ((SearchView) contatos.findViewById(R.id.procuraContato)).findViewById(R.id.search_src_text);
        esperar(() -> lista.getCount() > 1);
        int todos = lista.getCount();

        // Typed piece by piece like a keyboard; with the prefix plus "an" only ana matches, and
        // the count is asserted with no wait, so narrowing happens on the loaded list.
        busca.append(prefixo);
        busca.append("a");
        busca.append("n");
        assertEquals(1, lista.getCount());
        assertEquals(prefixo + "ana", ((ParseUser) lista.getItemAtPosition(0)).getUsername());

        // Deleting one character is expected to empty the whole field.
        busca.getText().delete(busca.length() - 1, busca.length());
        assertEquals("", busca.getText().toString());
        // Waited on, unlike the narrowing, for the full list to return.
        esperar(() -> lista.getCount() == todos);
    }

    @Test
    public void perfilProprioMostraNomeContagensEPostagensEAtualizaAoPuxar() throws Exception {
        String eu = unico("luna");
        cadastrar(eu, "Luna");
        postar(eu, "antiga");
        postar(eu, "nova");
        // Follows a username that need not exist; only the number of rows is counted.
        seguir(eu, unico("x"));
        // Someone else follows her, giving one follower.
        seguir(unico("y"), eu);
        MainActivity main = abrirMain();
        View home = aba(main, 2);
        ListView lista = home.findViewById(R.id.list_postagens_home);
        // Posts and follower count load separately, so the test waits for both.
        esperar(() -> lista.getCount() == 2 && texto(home, R.id.quantidadeSeguidoresHome).equals("1"));
        assertEquals("Luna", texto(home, R.id.nomeUsuarioHome));
        assertEquals("2", texto(home, R.id.quantidadePostagensHome));
        assertEquals("1", texto(home, R.id.quantidadeSeguindoHome));
        assertEquals("nova", item(lista, 0).getString("texto"));
        assertEquals(View.GONE, home.findViewById(R.id.rl_vazio).getVisibility());

        // A new follower after loading; only the pull-to-refresh brings the count to two.
        seguir(unico("z"), eu);
        puxarParaAtualizar(home.findViewById(R.id.swipeHomeInformacoes));
        esperar(() -> texto(home, R.id.quantidadeSeguidoresHome).equals("2"));
    }
}
