/*
 * Signs a user in with Parse. If a session with a username already exists, onCreate opens
 * MainActivity and finishes at once. Otherwise the login button checks that both fields are
 * non-empty and calls logarUsuario. Its callback either redirects the user or shows a message that
 * ParseErros picks from the error code. The create-account text opens CadastroUsuarioActivity.
 */
package com.parse.radgram.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.radgram.R;
import com.parse.radgram.helper.DialogCustom;
import com.parse.radgram.util.ParseErros;

public class LoginActivity extends AppCompatActivity {

    private EditText nomeUsuario;
    private EditText senhaUsuario;
    private Button botaoLogar;
    private TextView textoCriarConta;
    private DialogCustom dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ParseUser currentUser = ParseUser.getCurrentUser();
        if(currentUser != null && currentUser.getUsername() != null){
            // There is no return after this call, so the rest of onCreate still runs, setting up
            // views on an activity that is already finishing.
            redirecionarUsuario();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        nomeUsuario = findViewById(R.id.NomeUsuarioId);
        senhaUsuario = findViewById(R.id.senhaUsuarioId);
        botaoLogar = findViewById(R.id.botaoLogarId);
        textoCriarConta = findViewById(R.id.textoCriarContaId);

        textoCriarConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CadastroUsuarioActivity.class);
                startActivity(intent);
            }
        });

        botaoLogar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nome = nomeUsuario.getText().toString();
                String senha = senhaUsuario.getText().toString();
                // Only isEmpty is checked, so a name or password made only of spaces still reaches
                // the login call.
                if(!nome.isEmpty() && !senha.isEmpty()){
                    logarUsuario(nome,senha);
                }else{
                    Toast.makeText(getApplicationContext(),"Nome e senha devem ser preenchidos",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void redirecionarUsuario(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back in MainActivity does
        // not come back to the login form.
        finish();
    }

    private void logarUsuario(final String nome, String senha){
        // A new dialog is made for each attempt, and both callback branches call desfazer on it.
        dialog = new DialogCustom(this,1);
        ParseUser.logInInBackground(nome, senha, new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    redirecionarUsuario();
                    Toast.makeText(getApplicationContext(),"Bem vindo(a)"+nome,Toast.LENGTH_SHORT).show();
                    dialog.desfazer();
                } else {
                    ParseErros erros = new ParseErros();
                    // ParseErros turns the numeric Parse error code into the message text that the
                    // toast shows.
                    Toast.makeText(getApplicationContext(), erros.getErro(e.getCode()), Toast.LENGTH_SHORT).show();
                    dialog.desfazer();
                }
            }
        });
    }
}
