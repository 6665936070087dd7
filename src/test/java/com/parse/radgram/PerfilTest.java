/*
 * Drives the other-user profile screen and the profile editor through Robolectric against Parse
 * data that the base class helpers seed. Each test seeds users, posts and follow rows, then opens
 * a screen and acts through its views. It then polls with esperar, because the screens load and
 * save asynchronously, before checking both the widgets and the stored Parse rows. The two static
 * helpers give every test the same way into the profile (by intent extras) and into the
 * change-password dialog.
 */
package com.parse.radgram;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.radgram.activity.EdicaoActivity;
import com.parse.radgram.activity.FeedUsuariosActivity;
import com.parse.radgram.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;

/** Another user's profile and the profile editor. */
public class PerfilTest extends AppTeste {

    /**
     * The profile is chosen only by the username and nome extras; setup() runs the activity
     * through create, start and resume, so loading has begun when it returns.
     */
    static FeedUsuariosActivity abrirPerfil(String username, String nome) {
        Intent intent = new Intent().putExtra("username", username).putExtra("nome", nome);
        return Robolectric.buildActivity(FeedUsuariosActivity.class, intent).setup().get();
    }

    @Test
    public void perfilDeOutroMostraContagensEPostagensESegueAoTocarEmAdicionar() throws Exception {
        String outro = unico("olga");
        cadastrar(outro, "Olga");
        postar(outro, "velha");
        postar(outro, "recente");
        seguir(outro, unico("q"));
        String eu = unico("pedro");
        cadastrar(eu, "Pedro");

        FeedUsuariosActivity perfil = abrirPerfil(outro, "Olga");
        // Up navigation from the profile must lead back to MainActivity.
        assertEquals(MainActivity.class.getName(), perfil.getSupportParentActivityIntent().getComponent().getClassName());
        View raiz = perfil.getWindow().getDecorView();
        ListView lista = perfil.findViewById(R.id.lista_feed_usuarios);
        // Posts and counters arrive asynchronously, so this waits for both posts and the single
        // follow made above before any assertion reads the views.
        esperar(() -> lista.getCount() == 2 && texto(raiz, R.id.quantidadeSeguindoContato).equals("1"));
        assertEquals("Olga", ((Toolbar) perfil.findViewById(R.id.toolbarFeedUsuario)).getTitle());
        assertEquals("2", texto(raiz, R.id.quantidadePostagensContato));
        assertEquals("0", texto(raiz, R.id.quantidadeSeguidoresContato));
        // Newest first: recente was posted after velha and so must sit at position 0.
        assertEquals("recente", ((ParseObject) lista.getItemAtPosition(0)).getString("texto"));
        Button botao = perfil.findViewById(R.id.botaoAdicionarContato);
        assertEquals("Adicionar", botao.getText().toString());

        // Following raises the followers counter from 0 to 1, flips the button label and stores
        // exactly one Contatos row naming Olga as usernameAmigo.
        clicar(botao);
        esperar(() -> texto(raiz, R.id.quantidadeSeguidoresContato).equals("1"));
        assertEquals("Seguindo", botao.getText().toString());
        assertEquals(1, buscar("Contatos", "usernameAmigo", outro).size());

        // A fresh activity has to derive the Seguindo state from the stored row; clicking it again
        // only shows a toast and must not add a second row.
        FeedUsuariosActivity denovo = abrirPerfil(outro, "Olga");
        Button seguindo = denovo.findViewById(R.id.botaoAdicionarContato);
        esperar(() -> seguindo.getText().toString().equals("Seguindo"));
        clicar(seguindo);
        assertEquals("Vocês já são amigos", ShadowToast.getTextOfLatestToast());
        assertEquals(1, buscar("Contatos", "usernameAmigo", outro).size());
    }

    @Test
    public void edicaoRecusaVazioEUsuarioTomadoESalvaNomeEUsuarioTrocandoOUsuarioNasImagensENosContatos() throws Exception {
        String tomado = unico("tomado");
        cadastrar(tomado, "Tomado");
        String antigo = unico("mara");
        ParseUser eu = cadastrar(antigo, "Mara");
        postar(antigo, "foto");
        seguir(antigo, unico("a"));
        seguir(unico("b"), antigo);
        EdicaoActivity edicao = Robolectric.buildActivity(EdicaoActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), edicao.getSupportParentActivityIntent().getComponent().getClassName());
        EditText nome = edicao.findViewById(R.id.edicaoNome);
        EditText username = edicao.findViewById(R.id.edicaousername);
        assertEquals("Mara", nome.getText().toString());
        assertEquals(antigo, username.getText().toString());

        // An empty name is rejected with an immediate toast, without waiting for the server.
        nome.setText("");
        clicar(edicao.findViewById(R.id.edicaoSalvar));
        assertEquals("O nome ou o usuário não podem ficar vazios", ShadowToast.getTextOfLatestToast());

        nome.setText("Marina");
        username.setText(tomado);
        // A taken username makes the save fail, and neither the current user nor the Imagem rows
        // may move to the new name.
        clicar(edicao.findViewById(R.id.edicaoSalvar));
        esperarToast("Erro ao alterar os dados");
        assertEquals(antigo, ParseUser.getCurrentUser().getUsername());
        assertEquals(1, buscar("Imagem", "username", antigo).size());

        String novo = unico("marina");
        username.setText(novo);
        clicar(edicao.findViewById(R.id.edicaoSalvar));
        esperarToast("Dados alterados com sucesso");
        // On success the user's Imagem row is re-keyed to the new username.
        esperar(() -> buscar("Imagem", "username", novo).size() == 1);

        // A second change in the same screen renames the rows again.
        String outro = unico("marina");
        username.setText(outro);
        clicar(edicao.findViewById(R.id.edicaoSalvar));
        // Rows where she follows someone (usernameDono) and where someone follows her
        // (usernameAmigo) must both carry the latest name.
        esperar(() -> buscar("Imagem", "username", outro).size() == 1
                && buscar("Contatos", "usernameDono", outro).size() == 1
                && buscar("Contatos", "usernameAmigo", outro).size() == 1);
        assertTrue(buscar("Contatos", "usernameAmigo", antigo).isEmpty());
        // The user is re-fetched by objectId so the check reads stored values, not the cached
        // current user.
        ParseUser salvo = ParseUser.getQuery().get(eu.getObjectId());
        assertEquals(outro, salvo.getUsername());
        assertEquals("Marina", salvo.getString("nome"));
    }

    /**
     * Opens the dialog from botaoAlterarSenha and confirms it with the given text in novaSenha,
     * returning the dialog so callers can check whether it closed.
     */
    static Dialog alterarSenha(EdicaoActivity edicao, String senha) {
        clicar(edicao.findViewById(R.id.botaoAlterarSenha));
        return confirmarDialogo(R.id.novaSenha, senha);
    }

    @Test
    public void alterarSenhaRecusaVazioEFalhaEDepoisEntraComANova() throws Exception {
        String eu = unico("nina");
        cadastrar(eu, "Nina");
        EdicaoActivity edicao = Robolectric.buildActivity(EdicaoActivity.class).setup().get();
        alterarSenha(edicao, "");
        assertEquals("Digite uma senha para poder alterá-la", ShadowToast.getTextOfLatestToast());

        // With the session ended, saving the new password fails; logging back in with SENHA
        // restores a session for the next attempt.
        encerrarSessao();
        alterarSenha(edicao, "outra789");
        esperarToast("Erro ao alterar a senha");
        ParseUser.logIn(eu, SENHA);

        // A new editor is built after logging back in, and a non-empty password must close the
        // dialog.
        edicao = Robolectric.buildActivity(EdicaoActivity.class).setup().get();
        assertFalse(alterarSenha(edicao, "nova456").isShowing());
        esperarToast("Senha alterada com sucesso");
        // Logging in with the new password throws ParseException until the change is stored, so
        // each failure returns false and the polling continues.
        esperar(() -> {
            try {
                ParseUser.logIn(eu, "nova456");
                return true;
            } catch (ParseException e) {
                return false;
            }
        });
    }

    @Test
    public void trocarFotoDePerfilSalvaNoUsuarioENaFotoperfilReduzida() throws Exception {
        String eu = unico("otto");
        ParseUser usuario = cadastrar(eu, "Otto");
        EdicaoActivity edicao = Robolectric.buildActivity(EdicaoActivity.class).setup().get();
        clicar(edicao.findViewById(R.id.fotocirculada));
        // An image that cannot be opened gives a toast and leaves no progress dialog showing.
        escolherFoto(edicao, false);
        assertEquals("Não foi possível abrir essa imagem", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        clicar(edicao.findViewById(R.id.fotocirculada));
        escolherFoto(edicao, true);

        // The photo must be saved both as a Fotoperfil row and as the user's fotoperfil file.
        esperar(() -> buscar("Fotoperfil", "username", eu).size() == 1
                && ParseUser.getQuery().get(usuario.getObjectId()).getParseFile("fotoperfil") != null);
        ParseFile foto = buscar("Fotoperfil", "username", eu).get(0).getParseFile("foto");
        byte[] dados = foto.getData();
        BitmapFactory.Options tamanho = new BitmapFactory.Options();
        // Only the bounds are decoded, so the stored size is read without building the bitmap; it
        // must be the reduced 400x267.
        tamanho.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(dados, 0, dados.length, tamanho);
        assertEquals(400, tamanho.outWidth);
        assertEquals(267, tamanho.outHeight);
    }
}
