/*
 * Lets the logged-in Parse user edit their name, username, password and profile photo. All of the
 * work goes through the ParseUser taken from getCurrentUser in onCreate. salvarEdicao saves the
 * new name and username and, only after that save succeeds, renames the old username in the Imagem
 * and Contatos classes. alterarSenha saves a password typed into a custom dialog. Tapping the
 * round photo opens an image picker; onActivityResult shrinks and compresses the chosen picture,
 * saves it as a ParseFile on the user and puts the same file on the user's Fotoperfil row,
 * creating that row when none exists. Server work runs in the background, and results come back as
 * toasts from Parse callbacks.
 */
package com.parse.radgram.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.radgram.R;
import com.parse.radgram.helper.DialogCustom;
import com.parse.radgram.util.ComprimirFotos;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EdicaoActivity extends AppCompatActivity {

    private EditText edicaoNome, edicaoUsername;
    private Toolbar toolbarEdicao;
    private ImageView edicaoSalvar;
    private ParseUser usuario;
    /**
     * Used only by salvarEdicao; the photo upload uses the separate dialog field.
     */
    private DialogCustom dialogCustom;
    String usernameOriginal;
    private ViewPager viewPager;

    private Button botaoAlterarSenha;

    //Utilizando circleImageView
    private CircleImageView imagemCirculada;
    /**
     * Compressed PNG bytes of the most recently picked photo, replaced on every pick.
     */
    private byte[] byteArray;
    /**
     * The Fotoperfil callbacks read this field when they run, not when they are queued, so a
     * second pick before they finish makes them store the newer file.
     */
    private ParseFile arquivoParse;
    private DialogCustom dialog;

    private boolean retorno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edicao);

        // A logged-in user is required here, because the calls below dereference the result
        // directly.
        usuario = ParseUser.getCurrentUser();
        // Captured when the screen opens, and moved on by each saved change. Later queries use it
        // to find the rows that still hold the name before editing.
        usernameOriginal = usuario.getUsername();


        viewPager=findViewById(R.id.vp_pagina);


        //InicializarComponentes
        toolbarEdicao = findViewById(R.id.toolbarEdicao);
        toolbarEdicao.setTitle("Editar perfil");
        toolbarEdicao.setTitleTextColor(getResources().getColor(R.color.preto));
        toolbarEdicao.setNavigationIcon(R.drawable.ic_close);
        toolbarEdicao.getMenu();
        setSupportActionBar(toolbarEdicao);

        // The name shown in this field is read from the user's nome with toString, so the user
        // object must carry that column, as accounts made in CadastroUsuarioActivity do.
        edicaoNome = findViewById(R.id.edicaoNome);
        edicaoUsername = findViewById(R.id.edicaousername);
        edicaoSalvar = findViewById(R.id.edicaoSalvar);
        botaoAlterarSenha = findViewById(R.id.botaoAlterarSenha);
        imagemCirculada = findViewById(R.id.fotocirculada);

        //Ao clicar na foto, escolhe uma nova foto de perfil
        imagemCirculada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                subirFoto();
            }
        });


        //ADICIONANDO FOTO CASO NÃO EXISTA FOTO, ELE COLOCA A FOTO PADRÃO
        if(usuario.getParseFile("fotoperfil") != null)
        {
            //CARREGA A FOTO A PARTIR DA URL SALVA NO PARSE
            Picasso.with(getApplicationContext())
                    .load(usuario.getParseFile("fotoperfil").getUrl())
                    .fit()
                    .into(imagemCirculada);
        }


        //Recupera os dados do usuário
        edicaoNome.setText(usuario.get("nome").toString());
        edicaoUsername.setText(usuario.getUsername());

        //Iniciandoobjetos
        botaoAlterarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //CRIA A ALERT DIALOG CUSTOMIZADA
                final Dialog alertDialog = new Dialog(EdicaoActivity.this);
                LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
                View dialogCustom = layoutInflater.inflate(R.layout.alertdialog_senha, null);

                //CONFIGURA A ALERTDIALOG CUSTOMIZADA
                alertDialog.setContentView(dialogCustom);

                // Not cancelable, so Back and taps outside do nothing; only the two buttons close
                // the dialog.
                alertDialog.setCancelable(false);

                //Iniciando objetos da AlertDialog
                final EditText novaSenha = alertDialog.findViewById(R.id.novaSenha);
                Button negativo = alertDialog.findViewById(R.id.botaoNegativo);
                Button positivo = alertDialog.findViewById(R.id.botaoPositivo);


                //Após inicializar os objetos, definir comportamento dos mesmos
                negativo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       alertDialog.dismiss();

                    }
                });

                positivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String senha = novaSenha.getText().toString();
                        if(!senha.isEmpty())
                        {
                            //ALTERAR A SENHA AQUI
                              alterarSenha(senha);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Digite uma senha para poder alterá-la", Toast.LENGTH_SHORT).show();
                        }
                        // Dismisses in both branches, so an empty entry shows its toast and the
                        // dialog still closes.
                        alertDialog.dismiss();

                    }
                });

                alertDialog.show();

            }
        });

        //Definindo o comportamento do ImageView
        edicaoSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VERIFICAR OS EDITTEXT SE ESTAO VAZIOS
                //RECUPERANDO O NOME E O USUÁRIO AO SALVAR A EDIÇÃO
                String nome = edicaoNome.getText().toString();
                String username = edicaoUsername.getText().toString();

                // Spaces count as content here. An unchanged username still takes the full save
                // and rename path: the queries look for rows holding that name and write the same
                // value back.
                if (!nome.isEmpty() && !username.isEmpty()) {
                    salvarEdicao(nome, username);
                } else
                    {
                    Toast.makeText(getApplicationContext(), "O nome ou o usuário não podem ficar vazios", Toast.LENGTH_SHORT).show();
                    }


            }
        });
    }

        //Metodo para realizar a alteração da senha
    private void alterarSenha(String senha)
    {
        // setPassword only changes the local object; nothing reaches the server until
        // saveInBackground below.
        usuario.setPassword(senha);
        // The toast tells the save's result. A failed password is reverted, so no later save of
        // the user sends it.
        usuario.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(getApplicationContext(),"Senha alterada com sucesso", Toast.LENGTH_SHORT).show();
                } else {
                    usuario.revert();
                    Toast.makeText(getApplicationContext(),"Erro ao alterar a senha", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

        //Motodo para salvar a edição
    private void salvarEdicao(final String nome, final String username)
    {
         // Created here and dismissed by the desfazer at the end of this method, which runs as
         // soon as the save is queued, not when it finishes.
         dialogCustom = new DialogCustom(EdicaoActivity.this,1);

        // A local copy is used so each callback sees the old name as it was when this edit
        // started.
        final String usernameOriginalFinal = usernameOriginal;

        //Salvando os dados novos que o usuário atualizou / ALTEROU
        usuario.setUsername(username);
        // Like setUsername, this only changes the local object; nothing is sent until
        // saveInBackground.
        usuario.put("nome", nome);
        // The user is saved first. Only once that succeeds do three independent queries rename the
        // old username in Imagem.username, Contatos.usernameDono and Contatos.usernameAmigo. They
        // finish in no fixed order, and a failure in one does not undo the others. A failed save is
        // reverted and reported, and renames nothing.
        usuario.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    usuario.revert();
                    Toast.makeText(getApplicationContext(), "Erro ao alterar os dados", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Dados alterados com sucesso", Toast.LENGTH_SHORT).show();
                // The next edit renames the rows that now hold this name.
                usernameOriginal = username;

                //Query na classe imagem
                ParseQuery<ParseObject> alterarImagens = new ParseQuery<>("Imagem" );
                // Example: renaming ana to bia turns every fetched row whose username is ana into
                // bia, and leaves rows already holding bia untouched.
                alterarImagens.whereEqualTo("username", usernameOriginalFinal);
                // No limit is set, so Parse returns at most its default of 100 rows, and only
                // those are renamed.
                alterarImagens.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if(e == null)
                        {
                            if(objects.size() > 0)
                            {
                                for(ParseObject objeto : objects)
                                {
                                    objeto.put("username", username);
                                    // Each row is saved on its own with no callback, so a failed
                                    // row is neither retried nor reported, and the other rows
                                    // still save.
                                    objeto.saveInBackground();
                                }
                            }
                        }
                        else
                        {
                            // A failure of the Imagem query is only written to the log; the two
                            // Contatos queries show a toast instead.
                            e.printStackTrace();
                        }
                    }
                });

                //Query para alterar o usuário na classe contatos em relação ao dono
                ParseQuery<ParseObject> alterarContatosDono = new ParseQuery<>("Contatos");
                // A Contatos row names both ends of a link, so the old username is searched in
                // usernameDono here and in usernameAmigo below. A row holding it in both columns
                // is fetched by each query, and each query changes one column.
                alterarContatosDono.whereEqualTo("usernameDono", usernameOriginalFinal);
                alterarContatosDono.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if(e == null)
                        {
                            if(objects.size() > 0)
                            {
                                for (ParseObject objeto : objects)
                                {
                                    objeto.put("usernameDono", username);
                                    objeto.saveInBackground();
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Erro ao alterar os contatos - dono",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //Query para alterar contatos em relação amigo
                ParseQuery<ParseObject> alterarContatosAmigo = new ParseQuery<>("Contatos");
                alterarContatosAmigo.whereEqualTo("usernameAmigo", usernameOriginalFinal);
                alterarContatosAmigo.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if(e == null)
                        {
                            if(objects.size() > 0)
                            {
                                for (ParseObject objeto : objects)
                                {
                                    objeto.put("usernameAmigo", username);
                                    objeto.saveInBackground();
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Erro ao alterar os contatos - amigo",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        //Setando os dados para tranferir a informação salva no EditText
        edicaoNome.setText(nome);
        // The fields show the submitted values right away, before the save's result is known; a
        // later revert changes the user object but not these fields.
        edicaoUsername.setText(username);

        dialogCustom.desfazer();

    }

    //MÉTODO PARA REALIZAR A SUBIDA DA FOTO
    private void subirFoto()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, a cancelled picker and a missing intent all fall through with
        // nothing done.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null)
        {

            Uri localImagemSelecionada = data.getData();

            try {

                // Dismissed from each callback path of the Fotoperfil update below, or where the
                // chosen file fails.
                dialog = new DialogCustom(EdicaoActivity.this,1);
                // Opening the picked content URI can throw FileNotFoundException, an IOException
                // handled by the first catch.
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(localImagemSelecionada, "r");

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, this first decode returns no bitmap; it only fills
                // options.outWidth and outHeight, so the sample size can be chosen before any
                // pixels are loaded.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,null,options);

                // ComprimirFotos derives inSampleSize from those bounds and the 400 by 267 target.
                // BitmapFactory reads a value of 4 as keeping one pixel in four along each side,
                // so a 4000 by 2672 picture decodes to about 1000 by 668.
                options.inSampleSize = ComprimirFotos.calculateInSampleSize(options,400,267);
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,null,options);

                // Both decodes are done by this point, so the descriptor is no longer needed.
                parcelFileDescriptor.close();

                // A file that is no picture decodes to null.
                if(bitmap == null)
                {
                    Toast.makeText(getApplicationContext(),"Não foi possível abrir essa imagem", Toast.LENGTH_SHORT).show();
                    dialog.desfazer();
                    return;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value 50 and the bytes are a
                // full-quality PNG of the down-sampled bitmap.
                bitmap.compress(Bitmap.CompressFormat.PNG,50, stream);

                //Matriz de bytes da imagem
                byteArray = stream.toByteArray();

                //Eibindo imagens
                // The preview is decoded from the compressed bytes, so it shows exactly what is
                // uploaded.
                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray,0, byteArray.length);
                imagemCirculada.setImageBitmap(bmp);

                // The pattern gives 14 digits, for day, month, four-digit year, hour, minute and
                // second in the device's time zone, so two picks in the same second get the same
                // file name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
                String nomeImagem = dateFormat.format(new Date());

                //Parse Files para salvar os dados
                arquivoParse = new ParseFile(nomeImagem + ".png", byteArray);

                //A variável usário é um ParseUser
                usuario.put("fotoperfil", arquivoParse);
                // The same ParseFile is also attached to the Fotoperfil row below. This save of
                // the user has no callback, so its failure is not reported, and the dialog does
                // not wait for it.
                usuario.saveInBackground();


                //COLOCANDO A FOTO DE PERFIL NA CLASSE DO PARSE
                //Colocando o ParseFile na classe Fotoperfil
                //QUERY
                ParseQuery<ParseObject> recuperarFoto = new ParseQuery<>("Fotoperfil");
                // Fotoperfil rows are matched by username text, and salvarEdicao does not rename
                // this class, so a row keeps the name it was saved with.
                recuperarFoto.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
                recuperarFoto.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e)
                    {
                        if(e == null)
                        {
                            // When rows exist, each one is fetched again by objectId and its foto
                            // replaced. Each of those saves calls desfazer whether it succeeds or
                            // fails, so with two rows desfazer runs twice. With no rows, the else
                            // branch creates the first row.
                            if(objects.size() > 0)
                            {
                                for (ParseObject fotoObjeto : objects)
                                {
                                    ParseQuery<ParseObject> recuperar = new ParseQuery<ParseObject>("Fotoperfil");
                                    recuperar.getInBackground(fotoObjeto.getObjectId(), new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object, ParseException e)
                                        {
                                            if(e == null)
                                            {
                                                object.put("foto", arquivoParse);
                                                object.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e)
                                                    {
                                                        if(e == null)
                                                        {
                                                            dialog.desfazer();
                                                        }
                                                        else
                                                        {
                                                            Toast.makeText(getApplicationContext(),"Erro ao salvar a foto", Toast.LENGTH_SHORT).show();
                                                            e.printStackTrace();
                                                            dialog.desfazer();
                                                        }

                                                    }

                                                });
                                            }
                                            else
                                            {
                                                Toast.makeText(getApplicationContext(),"Erro ao recuperar fotos", Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                                dialog.desfazer();
                                            }

                                        }
                                    });

                                }

                            }
                            else
                            {
                                //Salvando a foto de perfil (Inicialmente assim )
                                ParseObject foto = new ParseObject("Fotoperfil");
                                // The new row holds the current username and the file, so the next
                                // pick finds it and takes the update branch above.
                                foto.put("username", ParseUser.getCurrentUser().getUsername());
                                foto.put("foto", arquivoParse);
                                foto.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            dialog.desfazer();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Erro ao salvar a foto", Toast.LENGTH_SHORT).show();

                                            e.printStackTrace();
                                            dialog.desfazer();
                                        }
                                    }


                                });

                            }

                        }

                        else
                        {
                            Toast.makeText(getApplicationContext(),"Falha ao recuperar fotos",Toast.LENGTH_SHORT).show();
                            dialog.desfazer();
                        }

                    }
                });


            }
            catch(IOException e)
            {
                // Covers failures to open or close the picked file; it shows no toast, only the
                // log entry and desfazer.
                e.printStackTrace();
                dialog.desfazer();
            }
            catch (IllegalArgumentException e)
            {
                // Any IllegalArgumentException thrown in the try block lands here and gets this
                // same size message, not only one from the ParseFile constructor.
                Toast.makeText(getApplicationContext(),"Sua foto não pode passar de 10 MB", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                dialog.desfazer();

            }



        }
    }
}
