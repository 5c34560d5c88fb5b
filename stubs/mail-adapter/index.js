// Stand-in for a mail service (Parse Server email adapter): sends nothing, keeps each mail it is
// given as one JSON line ({to, subject, text}) appended to options.file, so a test can read it.
const fs = require('fs');
const path = require('path');

module.exports = options => {
  fs.mkdirSync(path.dirname(options.file), { recursive: true });
  return {
    sendMail: mail => fs.appendFileSync(options.file,
        JSON.stringify({ to: mail.to, subject: mail.subject, text: mail.text }) + '\n'),
  };
};
