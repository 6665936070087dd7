package com.parse.radgram;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.parse.radgram.activity.MainActivity;
import com.parse.radgram.adapter.TabAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs in Robolectric against the Parse Server that
 * stubs/parse-server/start.sh starts. Each test makes its own users.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTeste {

    static final String SENHA = "senha123";
    private static int contador;

    /**
     * The feed maps its authors' photos from a users query that gets the server's default 100
     * users, so each class starts with none left from earlier classes and runs.
     */
    @BeforeClass
    public static void apagarUsuarios() throws Exception {
        HttpURLConnection pedido = (HttpURLConnection) new URL("http://localhost:1337/parse/purge/_User").openConnection();
        pedido.setRequestMethod("DELETE");
        pedido.setRequestProperty("X-Parse-Application-Id", "radgram");
        pedido.setRequestProperty("X-Parse-Master-Key", "radgram-master-key");
        assertEquals(200, pedido.getResponseCode());
    }

    /** A username no earlier run used; newer runs sort first, so they lead the lists. */
    static String unico(String nome) {
        return String.format("%013d%03d", 9999999999999L - System.currentTimeMillis(), contador++) + nome;
    }

    /** Signs a user up; they stay logged in. */
    static ParseUser cadastrar(String username, String nome) throws ParseException {
        ParseUser usuario = new ParseUser();
        usuario.setUsername(username);
        usuario.setPassword(SENHA);
        usuario.put("nome", nome);
        usuario.signUp();
        return usuario;
    }

    static void postar(String username, String texto) throws ParseException {
        ParseObject imagem = new ParseObject("Imagem");
        imagem.put("username", username);
        imagem.put("texto", texto);
        imagem.put("imagem", new ParseFile("foto.png", new byte[]{1, 2, 3}));
        imagem.save();
    }

    static void seguir(String dono, String amigo) throws ParseException {
        ParseObject contato = new ParseObject("Contatos");
        contato.put("usernameDono", dono);
        contato.put("usernameAmigo", amigo);
        contato.save();
    }

    /** Ends the current session on the server, as logging out on another phone does. */
    static void encerrarSessao() throws Exception {
        Task<ParseSession> sessao = ParseSession.getCurrentSessionInBackground();
        sessao.waitForCompletion();
        sessao.getResult().delete();
    }

    static List<ParseObject> buscar(String classe, String chave, String valor) throws ParseException {
        return ParseQuery.getQuery(classe).whereEqualTo(chave, valor).find();
    }

    static MainActivity abrirMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view of the main screen's tab at that position. */
    static View aba(MainActivity main, int posicao) {
        return ((TabAdapter) ((ViewPager) main.findViewById(R.id.vp_pagina)).getAdapter()).getFragment(posicao).getView();
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Idles the main looper, where the app's Parse callbacks arrive, until the condition holds. */
    static void esperar(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condicao.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 15 s");
    }

    static void esperarToast(String texto) throws Exception {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into a field of the dialog now showing and presses its positive button. */
    static Dialog confirmarDialogo(int campo, String texto) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(campo)).setText(texto);
        clicar(dialog.findViewById(R.id.botaoPositivo));
        return dialog;
    }

    static void clicar(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Pulls the list down, as a finger does, by calling the layout's refresh listener. */
    static void puxarParaAtualizar(SwipeRefreshLayout swipe) throws Exception {
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
    }

    /** Answers the activity's ACTION_PICK with a 1600x1068 picture, or with a file that is none. */
    static void escolherFoto(Activity activity, boolean imagem) throws Exception {
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        File arquivo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            if (imagem) {
                Bitmap.createBitmap(1600, 1068, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
            } else {
                saida.write("texto".getBytes());
            }
        }
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
    }

    /**
     * Parse keeps its setup in static fields: clear it so that the next test's app starts anew.
     * Its offline queue is dropped first, since it cannot be shut down here, once Parse's own
     * start task has made it: one made after this would be left to destroy().
     */
    @After
    public void encerrarParse() throws Exception {
        Field fila = Parse.class.getDeclaredField("eventuallyQueue");
        fila.setAccessible(true);
        for (int i = 0; i < 300 && fila.get(null) == null; i++) {
            Thread.sleep(50);
        }
        fila.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
