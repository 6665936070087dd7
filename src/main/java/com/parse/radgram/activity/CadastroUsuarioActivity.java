/*
 * Signs up a new Parse account from three text fields: username, a display name stored under nome,
 * and password. The button's click handler only checks that no field is empty, then
 * cadastrarUsuario reads the fields again, logs out any current user and starts a background
 * sign-up. The callback either opens LoginActivity and closes this screen, or shows the message
 * ParseErros gives for the error code; both paths call desfazer on the DialogCustom made at the
 * start. The screen is locked to portrait.
 */
package com.parse.radgram.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.parse.radgram.R;
import com.parse.radgram.helper.DialogCustom;
import com.parse.radgram.util.ParseErros;

public class CadastroUsuarioActivity extends AppCompatActivity {

    private Button botaoCadastrar;
    private EditText usernameCadastro,nomeCadastro,senhaCadastro;
    /**
     * Every cadastrarUsuario call makes a new instance; the sign-up callback reads this field when
     * it runs, so it acts on the instance from the latest call.
     */
    private DialogCustom dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_cadastro_usuario);

        usernameCadastro = findViewById(R.id.CadastroUsernameId);
        nomeCadastro = findViewById(R.id.CadastroNomeUsuarioId);
        senhaCadastro = findViewById(R.id.CadastroSenhaUsuarioId);

        botaoCadastrar = findViewById(R.id.botaoCadastrarId);

        botaoCadastrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                String username = usernameCadastro.getText().toString();
                // Read here only for the empty check; cadastrarUsuario reads all three fields again.
                String nome = nomeCadastro.getText().toString();
                String senha = senhaCadastro.getText().toString();

               // isEmpty does not trim, so a field holding only spaces passes this check.
               if(username.isEmpty() || nome.isEmpty() || senha.isEmpty())
               {
                   Toast.makeText(getApplicationContext(),"Os campos devem estar preenchidos",Toast.LENGTH_SHORT).show();
               }
               else
               {
                   //Faz o cadastro
                   cadastrarUsuario();

               }



            }
        });

    }

    //Método cadastrar usuário
    private void cadastrarUsuario()
    {
        //RECEBE A CLASSE DIALOGCUSTOM
        dialog = new DialogCustom(CadastroUsuarioActivity.this,1);
        //Cria o usuário
        ParseUser usuario = new ParseUser();

        // A successful Parse sign-up makes the new account the current user, so any session
        // already open is ended first.
        if(ParseUser.getCurrentUser() != null)
        {
            ParseUser.logOut();
        }

//Seta os dados do usuário
        usuario.setUsername(usernameCadastro.getText().toString());
        // nome is a custom column; EdicaoActivity later reads it with toString, and every account
        // made here has it set.
        usuario.put("nome",nomeCadastro.getText().toString());
        usuario.setPassword(senhaCadastro.getText().toString());

//Faz o cadastro de maneira assíncrona - Agora
        //esse método faz todos os processos em background
        usuario.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e)
            {
                if (e == null) // tudo deu certo
                {
                    Toast.makeText(getApplicationContext(), "Usuário salvo com sucesso!", Toast.LENGTH_SHORT).show();

                    //Vai para a Activity de Login
                    Intent intent = new Intent(CadastroUsuarioActivity.this,LoginActivity.class);
                    startActivity(intent);

                    dialog.desfazer();
                    // finish takes this screen off the back stack, so Back from LoginActivity does
                    // not return to the filled form.
                    finish();

                }

                else //retorna uma exceção - ParseErros
                {
                    ParseErros erros = new ParseErros();
                    // ParseErros turns the numeric Parse error code into the text shown; the form
                    // keeps its contents so the user can correct them and try again.
                    String mensagemErro = erros.getErro(e.getCode());
                    Toast.makeText(getApplicationContext(), mensagemErro, Toast.LENGTH_SHORT).show();

                    dialog.desfazer();

                }

            }


        });
    }



}
