/*
 * Runs the signed-in screen, locked to portrait, with a top toolbar, a tab strip bound to a
 * ViewPager, and an options menu whose items sign out, open settings, add a contact or share a
 * photo. Adding a contact chains three Parse calls inside one another's callbacks: look up the
 * typed username, check for an existing Contatos row owned by the current user, then save a new
 * row. Sharing picks a gallery image, decodes it downsampled, asks for a caption in a dialog and
 * saves an Imagem object. After a successful save, both flows reach fragments through the pager's
 * adapter by index and ask them to reload.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.radgram.R;
import com.parse.radgram.adapter.TabAdapter;
import com.parse.radgram.fragments.FeedAmigosFragment;
import com.parse.radgram.fragments.HomeFragment;
import com.parse.radgram.helper.DialogCustom;
import com.parse.radgram.helper.SlidingTabLayout;
import com.parse.radgram.util.ComprimirFotos;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbarSuperior;
    private Toolbar toolbarInferior;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Holds the PNG bytes of the last picked image; it is written in onActivityResult and read
     * later by the send button handler when it builds the ParseFile.
     */
    private byte[] byteArray;
    /**
     * Created only when a post is sent; the save callback calls desfazer on it, and the
     * IllegalArgumentException handler does so only after a null check, since no post may have
     * started yet.
     */
    private DialogCustom dialog;

    /*CONSULTAS PARSE*/
    private ParseQuery<ParseUser> queryUsuario;
    /**
     * Both queries are kept as fields but are rebuilt on every confirm click of the add-contact
     * dialog before use.
     */
    private ParseQuery<ParseObject> queryContatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);


        toolbarSuperior = findViewById(R.id.toolbarSuperiorId);
        toolbarSuperior.setLogo(R.drawable.instagramlogo);
        toolbarSuperior.setTitle("");
        // Making this toolbar the support action bar lets it host the menu inflated in
        // onCreateOptionsMenu; the empty title leaves only the logo visible.
        setSupportActionBar(toolbarSuperior);

        toolbarInferior = findViewById(R.id.toolbarInferiorId);
        slidingTabLayout = findViewById(R.id.stl_tabs);
        viewPager = findViewById(R.id.vp_pagina);
        // Keeps up to two pages on each side of the current one attached instead of destroyed,
        // which matters because the save callbacks below reach fragments by index and call reload
        // methods on them.
        viewPager.setOffscreenPageLimit(2);
        slidingTabLayout.setCustomTabView(R.layout.tab_view,R.id.texto_tab);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.cinza_escuro));

        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager(),getApplicationContext());
        viewPager.setAdapter(tabAdapter);
        slidingTabLayout.setViewPager(viewPager);

    }

    /*Infla o menu com o ícone do botão superior da app*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the four handled items to mark the event consumed; any other id takes the
        // superclass result.
        boolean retorno = true;
        switch (item.getItemId()){
            case R.id.itemSair: deslogarUsuario(); break;
            case R.id.itemCompartilhar: compartilharFoto(); break;
            case R.id.itemAdicionarContato: adicionarContatos(); break;
            case R.id.itemConfiguracoes: abrirConfiguracoes(); break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    /**
     * Opens the edit screen on top of this one; unlike sign-out, MainActivity is not finished, so
     * Back returns here.
     */
    private void abrirConfiguracoes() {
        Intent intent = new Intent(MainActivity.this,EdicaoActivity.class);
        startActivity(intent);

    }

    /*Método para adicionar contatos através do dialog customizado na função
     * onOptionsItemSelected
     * O processo de adicionar começa quando, e apenas quando, o usuário
     * digita um nome.
     * */
    private void adicionarContatos(){

        // A plain Dialog built from a custom layout; with setCancelable(false), Back and outside
        // touches do nothing, so the two buttons are the only ways to close it.
        final Dialog alertDialog = new Dialog(MainActivity.this);
        View dialogCustom = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alertdialog_custom, null);
        alertDialog.setContentView(dialogCustom);
        alertDialog.setCancelable(false);

        final EditText editUsuario = alertDialog.findViewById(R.id.nomeAddUsuario);
        Button botaoNegativo = alertDialog.findViewById(R.id.botaoNegativo);
        Button botaoPositivo = alertDialog.findViewById(R.id.botaoPositivo);

        botaoNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        botaoPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nomeUsuario = editUsuario.getText().toString();
                // An empty name only shows a toast and leaves the dialog open, with no query sent;
                // whitespace-only input is not empty and is sent as typed.
                if(nomeUsuario.isEmpty()){
                    Toast.makeText(MainActivity.this.getApplicationContext(),"Digite o usuário",Toast.LENGTH_SHORT).show();
                }else{

                    /*Recupera usuário*/
                    queryUsuario = ParseUser.getQuery();
                    // Exact match on the username field; any match at all counts as the user
                    // existing.
                    queryUsuario.whereEqualTo("username",nomeUsuario);
                    queryUsuario.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> objects, ParseException e) {

                            // Three outcomes: a query error, no such user, or at least one match;
                            // in the first two the dialog stays open so the name can be corrected.
                            if(e == null){
                                if(objects.size() > 0){

                                    /*Recupera lista de contatos associados ao usuário logado*/
                                    queryContatos = ParseQuery.getQuery("Contatos");
                                    // A Contatos row is a one-way link from the owner's username
                                    // to the friend's; filtering on both fields finds whether this
                                    // exact pair already exists.
                                    queryContatos.whereEqualTo("usernameDono", ParseUser.getCurrentUser().getUsername());
                                    queryContatos.whereEqualTo("usernameAmigo",nomeUsuario);

                                    queryContatos.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(List<ParseObject> objects, ParseException e) {
                                            if(e == null){
                                                // An existing pair closes the dialog without saving,
                                                // so repeating the add from this dialog does not
                                                // create a second row once the first is saved.
                                                if(objects.size() > 0){
                                                    Toast.makeText(MainActivity.this.getApplicationContext(),"Você já é amigo dessa pessoa",Toast.LENGTH_SHORT).show();
                                                    alertDialog.dismiss();
                                                }else{

                                                    /*Salva objeto de contato*/
                                                    ParseObject parseObject = new ParseObject("Contatos");
                                                    parseObject.put("usernameDono",ParseUser.getCurrentUser().getUsername());
                                                    parseObject.put("usernameAmigo",nomeUsuario);
                                                    parseObject.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if(e == null){
                                                                Toast.makeText(MainActivity.this.getApplicationContext(),"Contato salvo com sucesso",Toast.LENGTH_SHORT).show();

                                                                // The adapter is cast back to TabAdapter to reach
                                                                // live fragments: page 0 is cast to the friends feed
                                                                // and page 2 to HomeFragment, and each is told to
                                                                // reload.
                                                                TabAdapter tabAdapterNovo = (TabAdapter) viewPager.getAdapter();
                                                                FeedAmigosFragment feedAmigosFragmentNovo = (FeedAmigosFragment)tabAdapterNovo.getFragment(0);
                                                                feedAmigosFragmentNovo.atualizarPostagensFeedAmigos();

                                                                HomeFragment homeFragmentNovo = (HomeFragment) tabAdapterNovo.getFragment(2);
                                                                homeFragmentNovo.atualizarInformacoes();
                                                            }else{
                                                                e.printStackTrace();
                                                                Toast.makeText(MainActivity.this.getApplicationContext(),"Erro ao salvar o contato",Toast.LENGTH_SHORT).show();
                                                            }
                                                            // Dismissed after the save on both success and
                                                            // failure, unlike the lookup errors above, which
                                                            // keep the dialog open.
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            }else{
                                                e.printStackTrace();
                                                Toast.makeText(MainActivity.this.getApplicationContext(),"Deu erro ao recuperar os contatos",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }else{
                                    Toast.makeText(MainActivity.this.getApplicationContext(),"Não existe usuário com esse nome",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this.getApplicationContext(),"Erro ao recuperar o usuário",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        // show() returns at once; the work happens in the click listeners and in Parse callbacks,
        // which Parse delivers on the main thread, so they can touch views and show toasts.
        alertDialog.show();

    }

    private void deslogarUsuario(){
        // Clears the cached Parse session before leaving, then finish() removes this screen so
        // Back from login does not return to it.
        ParseUser.logOut();
        Intent intent = new Intent(MainActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();

    }

    private void compartilharFoto(){
        // ACTION_PICK on the external images collection lets the user choose a gallery image;
        // request code 1 is what onActivityResult matches to handle the reply.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Skips other request codes, a cancelled pick and a missing intent, so backing out of the
        // gallery does nothing.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){

            /*Retorna o local dos dados de imagem que foram acessados*/
            Uri localImagemSelecionada = data.getData();

            try{
                //Redimensiona imagem
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(localImagemSelecionada,"r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // With inJustDecodeBounds set, this decode allocates no pixels and returns null;
                // it only fills outWidth and outHeight in options for the sample-size step.
                BitmapFactory.decodeFileDescriptor(fileDescriptor,null,options);

                int largura = 400;
                int altura = 267;
                // The sample size is the downscale factor for the real decode, and BitmapFactory
                // rounds it down to a power of two: for example, a value of 4 turns a 1600x1068
                // image into about 400x267, the width and height passed here.
                options.inSampleSize = ComprimirFotos.calculateInSampleSize(options,largura,altura);

                // Turning the flag off makes the next call decode pixels, now reduced by
                // inSampleSize.
                options.inJustDecodeBounds = false;

                Bitmap imagemSelecionada = BitmapFactory.decodeFileDescriptor(fileDescriptor,null,options);

                // Closed after both decodes, once the bitmap is in memory and the descriptor is no
                // longer read.
                parcelFileDescriptor.close();

                // A file that is no picture decodes to null.
                if(imagemSelecionada == null){
                    Toast.makeText(getApplicationContext(), "Não foi possível abrir essa imagem",Toast.LENGTH_SHORT).show();
                    return;
                }

                //Converte a imagem em bytes
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 does not change the output; the bytes
                // keep every pixel of the downsampled bitmap, and the size saving comes from the
                // sampled decode.
                imagemSelecionada.compress(Bitmap.CompressFormat.PNG,50,baos);
                // Kept in a field because the send button handler runs later and uploads exactly
                // these bytes.
                byteArray = baos.toByteArray();

                //ALERT DIALOG
                final Dialog alertDialog = new Dialog(MainActivity.this);
                LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                final View dialogCustom = factory.inflate(R.layout.dialog_postagem, null);

                alertDialog.setContentView(dialogCustom);
                alertDialog.setCancelable(false);

                // The preview is decoded back from the PNG bytes, so it shows what will be
                // uploaded.
                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
                final ImageView imagemEnviar = alertDialog.findViewById(R.id.dialog_imagem);
                final Button botaoEnviarImagem = alertDialog.findViewById(R.id.botaoEnviarFoto);
                final TextView textoEnviaFoto = alertDialog.findViewById(R.id.textEnviarImagem);

                imagemEnviar.setImageBitmap(bmp);

                botaoEnviarImagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String textoEnviar = textoEnviaFoto.getText().toString();
                        // A caption is required: an empty one shows a toast and keeps the dialog
                        // open with nothing saved.
                        if(textoEnviar.isEmpty()){
                            Toast.makeText(MainActivity.this.getApplicationContext(),"É necessário digitar alguma coisa",Toast.LENGTH_SHORT).show();
                        }else{
                        /*Aqui eu crio o nome da imagem que será postada*/
                        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
                        // The name is fourteen digits of day, month, year, hour, minute and second
                        // at the moment of sending, and the ParseFile gets it with a .png suffix.
                        String nomeImagem = dateFormat.format(new Date());
                        final ParseFile arquivoParse = new ParseFile(nomeImagem + ".png",byteArray);

                        // Created before the save starts and ended through desfazer in both
                        // branches of the save callback.
                        dialog = new DialogCustom(MainActivity.this,1);

                        // An Imagem object ties the poster's username, the image file and the
                        // caption together; saving the object also uploads the unsaved ParseFile
                        // it references.
                        ParseObject parseObject = new ParseObject("Imagem");
                        parseObject.put("username",ParseUser.getCurrentUser().getUsername());
                        parseObject.put("imagem",arquivoParse);
                        parseObject.put("texto",textoEnviar);
                        /*OBJETO SALVO*/
                        parseObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e == null){
                                    // On success, page 2 is cast to HomeFragment and reloads both
                                    // its information and its post list, so the new post shows
                                    // without leaving the screen.
                                    TabAdapter tabAdapterNovo = (TabAdapter)
                                            viewPager.getAdapter();
                                    HomeFragment homeFragmentNovo
                                            = (HomeFragment) tabAdapterNovo.getFragment(2);
                                    homeFragmentNovo.atualizarInformacoes();
                                    homeFragmentNovo.atualizaPostagens();

                                    Toast.makeText(MainActivity.this.getApplicationContext(),"Imagem salva com sucesso",Toast.LENGTH_SHORT).show();
                                    alertDialog.dismiss();
                                    dialog.desfazer();

                                }else{
                                    // On failure the caption dialog closes too, so retrying means
                                    // picking the image again.
                                    Toast.makeText(MainActivity.this.getApplicationContext(),"Erro ao postar a imagem. Tente novamente",Toast.LENGTH_SHORT).show();
                                    dialog.desfazer();
                                    alertDialog.dismiss();
                                }
                            }
                        });
                    }
                    }
                });

                alertDialog.show();

            }catch (IOException e){
                // A descriptor that cannot be opened, or a failed read, ends here with only a
                // stack trace and no dialog.
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                // An IllegalArgumentException is reported to the user as the photo going over 10
                // MB.
                Toast.makeText(getApplicationContext(), "Sua foto não pode passar de 10 MB",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                if(dialog != null){
                    dialog.desfazer();
                }
            }
        }
    }
}
