/*
 * Drives the entry screens in Robolectric against a live Parse server and checks navigation
 * through the intent each activity starts. The login test signs a user up and then logs out so the
 * login screen stays open; the saved-session test keeps the sign-up logged in to see the login
 * screen skip itself. Server error toasts are compared with the text new ParseErros().getErro
 * returns for the error code, so the tests follow that mapping.
 */
package com.parse.radgram;

import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.parse.ParseUser;
import com.parse.radgram.activity.CadastroUsuarioActivity;
import com.parse.radgram.activity.LoginActivity;
import com.parse.radgram.activity.MainActivity;
import com.parse.radgram.activity.SplashActivity;
import com.parse.radgram.util.ParseErros;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Splash, login and sign-up. */
public class EntradaTest extends AppTeste {

    @Test
    public void splashMostraOLogoEAbreOLoginDepoisDeTresSegundos() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView logo = splash.findViewById(R.id.gifRadgram);
        // Glide loads the GIF off the main thread, so the drawable is polled for.
        esperar(() -> logo.getDrawable() instanceof GifDrawable);
        // The clock is advanced 2000 ms and then another 1000: nothing has started at two seconds
        // and the login has at three, which bounds the delay.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginRecusaCamposVaziosESenhaErradaEEntraComASenhaCerta() throws Exception {
        String username = unico("ana");
        cadastrar(username, "Ana");
        // Without logging out, LoginActivity would go straight to the main screen, as the
        // saved-session test shows.
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The sign-up link is checked first, while the fields are still empty.
        clicar(login.findViewById(R.id.textoCriarContaId));
        assertEquals(CadastroUsuarioActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Both fields empty gives a local toast with no server call, so it is read at once.
        clicar(login.findViewById(R.id.botaoLogarId));
        assertEquals("Nome e senha devem ser preenchidos", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.NomeUsuarioId)).setText(username);
        ((EditText) login.findViewById(R.id.senhaUsuarioId)).setText("errada");
        clicar(login.findViewById(R.id.botaoLogarId));
        // A wrong password reaches the server, so the test waits for the toast with the app's text
        // for code 101, and no user becomes current.
        esperarToast(new ParseErros().getErro(101));
        assertNull(ParseUser.getCurrentUser());

        ((EditText) login.findViewById(R.id.senhaUsuarioId)).setText(SENHA);
        clicar(login.findViewById(R.id.botaoLogarId));
        // Login completes in a callback; the activity finishing shows that the callback ran.
        esperar(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void sessaoSalvaVaiDiretoParaATelaPrincipal() throws Exception {
        cadastrar(unico("bia"), "Bia");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checked right after setup with no wait, so the redirect follows at once from the cached
        // current user.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cadastroRecusaCampoVazioESalvaONomeEOUsuarioSoUmaVez() throws Exception {
        String username = unico("caio");
        CadastroUsuarioActivity cadastro = Robolectric.buildActivity(CadastroUsuarioActivity.class).setup().get();
        ((EditText) cadastro.findViewById(R.id.CadastroUsernameId)).setText(username);
        ((EditText) cadastro.findViewById(R.id.CadastroSenhaUsuarioId)).setText(SENHA);
        clicar(cadastro.findViewById(R.id.botaoCadastrarId));
        // The name field is still empty here.
        assertEquals("Os campos devem estar preenchidos", ShadowToast.getTextOfLatestToast());

        ((EditText) cadastro.findViewById(R.id.CadastroNomeUsuarioId)).setText("Caio Souza");
        clicar(cadastro.findViewById(R.id.botaoCadastrarId));
        // Sign-up is asynchronous, so the test waits for the toast.
        esperarToast("Usuário salvo com sucesso!");
        assertEquals(LoginActivity.class.getName(), shadowOf(cadastro).getNextStartedActivity().getComponent().getClassName());
        // Read back from the server to prove the name was stored on the user.
        ParseUser salvo = ParseUser.getQuery().whereEqualTo("username", username).getFirst();
        assertEquals("Caio Souza", salvo.getString("nome"));

        // Same username with a different name: the server refuses it, and the toast is the app's
        // text for error 202.
        CadastroUsuarioActivity repetido = Robolectric.buildActivity(CadastroUsuarioActivity.class).setup().get();
        ((EditText) repetido.findViewById(R.id.CadastroUsernameId)).setText(username);
        ((EditText) repetido.findViewById(R.id.CadastroNomeUsuarioId)).setText("Outro");
        ((EditText) repetido.findViewById(R.id.CadastroSenhaUsuarioId)).setText(SENHA);
        clicar(repetido.findViewById(R.id.botaoCadastrarId));
        esperarToast(new ParseErros().getErro(202));
    }
}
