// Parse Server for the app's market and accounts, on loopback, on PostgreSQL (see start.sh).
const path = require('path');
process.env.PARSE_SERVER_LOGS_FOLDER = '/tmp/sleepambience-parse/logs';
const { ParseServer } = require('parse-server');

const url = 'http://127.0.0.1:1337/parse';
const fields = {
  trackname: { type: 'String' },
  contdetails: { type: 'String' },
  interdetails: { type: 'String' },
  username: { type: 'String' },
  description: { type: 'String' },
  user: { type: 'Pointer', targetClass: '_User' },
  numberdownloads: { type: 'Number', defaultValue: 0 },
  popularityrating: { type: 'Number', defaultValue: 0 },
};
for (const p of ['beach', 'city', 'forest', 'house', 'meditation', 'country', 'instrumental', 'custom'])
  fields['uses' + p] = { type: 'Boolean' };
const everyone = { '*': true };

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'sleepambience-master',
  appName: 'Sleep Ambience',
  databaseURI: 'postgres://sleepambience:sleepambience@127.0.0.1:5432/sleepambience',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL: url,
  publicServerURL: url,
  allowClientClassCreation: true,
  // A reset for an unknown email fails with Parse.com's code 205 (EMAIL_NOT_FOUND), as the app expects,
  // in place of Parse Server's 101 (OBJECT_NOT_FOUND).
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  middleware: (req, res, next) => {
    const json = res.json.bind(res);
    if (req.path === '/parse/requestPasswordReset') res.json = body => json(body.code === 101 ? { ...body, code: 205 } : body);
    next();
  },
  emailAdapter: {
    module: path.join(__dirname, '../stubs/mail-adapter'),
    options: { file: process.env.PARSE_MAIL_FILE || '/tmp/sleepambience-parse/mail.jsonl' },
  },
  schema: {
    definitions: [{
      className: 'trackentity',
      fields,
      classLevelPermissions: {
        find: everyone, count: everyone, get: everyone, create: everyone, update: everyone, delete: everyone,
      },
    }],
  },
});
