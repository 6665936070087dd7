/*
 * Exercises the main activity's toolbar, tab strip and menu actions against the live server. Tab
 * tests reach the strip as the first child of the stl_tabs view and the fragments through
 * TabAdapter.getFragment. The photo test answers the picker with the helper's 1600x1068 image and
 * checks the preview's decoded size. The contact tests confirm the add-contact dialog with typed
 * names, then read back Contatos rows and the refreshed tab views.
 */
package com.parse.radgram;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.radgram.activity.EdicaoActivity;
import com.parse.radgram.activity.LoginActivity;
import com.parse.radgram.activity.MainActivity;
import com.parse.radgram.adapter.TabAdapter;
import com.parse.radgram.fragments.ContatosFragment;
import com.parse.radgram.fragments.FeedAmigosFragment;
import com.parse.radgram.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tabs and its menu. */
public class MainTest extends AppTeste {

    @Test
    public void telaPrincipalTemLogoTresAbasQueTrocamPorToqueEPorArrastoEMenu() throws Exception {
        cadastrar(unico("davi"), "Davi");
        MainActivity main = abrirMain();
        Toolbar toolbar = main.findViewById(R.id.toolbarSuperiorId);
        assertNotNull(toolbar.getLogo());
        // The toolbar menu holds four items.
        assertEquals(4, toolbar.getMenu().size());

        ViewPager pager = main.findViewById(R.id.vp_pagina);
        TabAdapter abas = (TabAdapter) pager.getAdapter();
        assertTrue(abas.getFragment(0) instanceof FeedAmigosFragment);
        assertTrue(abas.getFragment(1) instanceof ContatosFragment);
        assertTrue(abas.getFragment(2) instanceof HomeFragment);

        // The tab strip is the tab layout's only child.
        ViewGroup tiras = (ViewGroup) ((ViewGroup) main.findViewById(R.id.stl_tabs)).getChildAt(0);
        assertEquals(3, tiras.getChildCount());
        assertEquals("CONTATOS", texto(tiras.getChildAt(1), R.id.texto_tab));
        // Page 0 starts selected.
        assertTrue(tiras.getChildAt(0).isSelected());

        // A tap moves the pager, and the page listener moves the selection.
        clicar(tiras.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tiras.getChildAt(2).isSelected());
        assertFalse(tiras.getChildAt(0).isSelected());

        // Changing the page in code updates the selection too.
        pager.setCurrentItem(1);
        assertTrue(tiras.getChildAt(1).isSelected());
        assertFalse(tiras.getChildAt(2).isSelected());

        shadowOf(main).clickMenuItem(R.id.itemConfiguracoes);
        assertEquals(EdicaoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sairDesconectaEVoltaAoLogin() throws Exception {
        cadastrar(unico("elis"), "Elis");
        MainActivity main = abrirMain();
        shadowOf(main).clickMenuItem(R.id.itemSair);
        // Logging out clears the current user at once, with no wait.
        assertNull(ParseUser.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void postarFotoReduzMostraEPedeLegendaESalvaAImagem() throws Exception {
        String username = unico("fabi");
        cadastrar(username, "Fabi");
        MainActivity main = abrirMain();
        shadowOf(main).clickMenuItem(R.id.itemCompartilhar);
        assertEquals(Intent.ACTION_PICK, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        // A file that is no image gives a toast and no dialog; each pick answers one started
        // request, so sharing is opened again.
        escolherFoto(main, false);
        assertEquals("Não foi possível abrir essa imagem", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.itemCompartilhar);
        escolherFoto(main, true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        BitmapDrawable previa = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_imagem)).getDrawable();
        // The preview is a quarter of 1600x1068 on each side, a sample size of 4.
        assertEquals(400, previa.getBitmap().getWidth());
        assertEquals(267, previa.getBitmap().getHeight());

        clicar(dialog.findViewById(R.id.botaoEnviarFoto));
        // An empty caption is refused and the dialog stays open.
        assertEquals("É necessário digitar alguma coisa", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.textEnviarImagem)).setText("Praia");
        clicar(dialog.findViewById(R.id.botaoEnviarFoto));
        // Saving is asynchronous; the dialog closes once it succeeds.
        esperarToast("Imagem salva com sucesso");
        assertFalse(dialog.isShowing());
        List<ParseObject> imagens = buscar("Imagem", "username", username);
        assertEquals(1, imagens.size());
        assertEquals("Praia", imagens.get(0).getString("texto"));
        assertNotNull(imagens.get(0).getParseFile("imagem"));
        // The profile's post count updates without a pull.
        esperar(() -> texto(aba(main, 2), R.id.quantidadePostagensHome).equals("1"));
    }

    static Dialog abrirAdicionarContato(MainActivity main, String nome) {
        shadowOf(main).clickMenuItem(R.id.itemAdicionarContato);
        // The dialog is returned so callers can check whether it stayed open.
        return confirmarDialogo(R.id.nomeAddUsuario, nome);
    }

    @Test
    public void adicionarContatoRecusaVazioEDesconhecidoESalvaOContato() throws Exception {
        String amigo = unico("gil");
        cadastrar(amigo, "Gil");
        postar(amigo, "Oi");
        String username = unico("hugo");
        cadastrar(username, "Hugo");
        MainActivity main = abrirMain();

        // An empty name is refused locally; the dialog stays open.
        assertTrue(abrirAdicionarContato(main, "").isShowing());
        assertEquals("Digite o usuário", ShadowToast.getTextOfLatestToast());
        // An unknown name needs a server lookup, so its toast is waited for.
        abrirAdicionarContato(main, unico("ninguem"));
        esperarToast("Não existe usuário com esse nome");

        abrirAdicionarContato(main, amigo);
        esperarToast("Contato salvo com sucesso");
        List<ParseObject> contatos = buscar("Contatos", "usernameDono", username);
        assertEquals(1, contatos.size());
        assertEquals(amigo, contatos.get(0).getString("usernameAmigo"));
        // Adding a contact refreshes the profile's following count.
        esperar(() -> texto(aba(main, 2), R.id.quantidadeSeguindoHome).equals("1"));
        // It also refreshes the feed, which then shows the friend's one post.
        esperar(() -> ((ListView) aba(main, 0).findViewById(R.id.list_postagen_feed_amigos)).getCount() == 1);
    }

    @Test
    public void adicionarOMesmoContatoDuasVezesNaoRepeteALinha() throws Exception {
        String amigo = unico("iara");
        cadastrar(amigo, "Iara");
        String username = unico("joao");
        cadastrar(username, "João");
        // The follow row exists on the server before the main screen opens.
        seguir(username, amigo);
        MainActivity main = abrirMain();
        Dialog dialog = abrirAdicionarContato(main, amigo);
        esperarToast("Você já é amigo dessa pessoa");
        // A repeated contact closes the dialog without adding a second row.
        assertFalse(dialog.isShowing());
        assertEquals(1, buscar("Contatos", "usernameDono", username).size());
    }
}
