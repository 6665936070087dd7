// Stand-in backend for the app: runs the real parse-server package from npm on
// http://localhost:1337/parse, over the PostgreSQL server that start.sh starts, with files kept
// on disk by @parse/fs-files-adapter. The app id and client key match src/main/res/values/parse.xml.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);

ParseServer.startApp({
  appId: 'radgram',
  clientKey: 'radgram-client-key',
  masterKey: process.env.PARSE_MASTER_KEY || 'radgram-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@localhost:5434/radgram',
  serverURL: `http://localhost:${port}/parse`,
  mountPath: '/parse',
  port,
  logsFolder: path.join(__dirname, '.data', 'logs'),
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: path.join(__dirname, '.data', 'files') }),
  // The app lists and reads other users (contacts, profiles) and creates its classes from the
  // client (Imagem, Contatos, Fotoperfil).
  enforcePrivateUsers: false,
  allowClientClassCreation: true,
});
