// Stand-in backend for the app: runs the real parse-server package from npm on
// http://localhost:1337/parse, over the PostgreSQL server that start.sh starts, with uploaded
// files kept on disk by @parse/fs-files-adapter. start.sh runs it in .data, where its files/ and
// logs/ go. The app id and client key match src/main/res/values/parse.xml.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

ParseServer.startApp({
  appId: 'radgram',
  clientKey: 'radgram-client-key',
  masterKey: 'radgram-master-key',
  databaseURI: 'postgres://postgres@localhost:5434/radgram',
  serverURL: 'http://localhost:1337/parse',
  mountPath: '/parse',
  port: 1337,
  filesAdapter: new FSFilesAdapter(),
  // The app lists and reads other users (contacts, profiles) and creates its classes from the
  // client (Imagem, Contatos, Fotoperfil).
  enforcePrivateUsers: false,
  allowClientClassCreation: true,
});
