-- Schema and sample data of the Bible database. BibleDatabase runs each statement (ending with ";" at the end of a line) once, on first start.
-- Books: _id is the book's place in the list (what the screens pass as "Book"); indice is the book index that headings, commentary, notes and B: links use.
CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, indice INTEGER NOT NULL UNIQUE);
-- mark: 0 unmarked, 1 the default colour, else the colour int; bis: 1 italic; fav: 1 favourite.
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY AUTOINCREMENT, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, mark INTEGER NOT NULL DEFAULT 0, bis INTEGER NOT NULL DEFAULT 0, fav INTEGER NOT NULL DEFAULT 0);
CREATE TABLE titulos (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL);
CREATE TABLE comentarios (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL);
-- A note is stored as "text|yyyy-MM-dd HH:mm:ss", one per verse.
CREATE TABLE notas (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, PRIMARY KEY (libro, capitulo, numero));

INSERT INTO libros (_id, nombre, indice) VALUES (1, 'Ruth', 8), (2, 'Jonah', 32), (3, 'John', 43);

INSERT INTO versiculos (libro, capitulo, numero, texto, mark, bis) VALUES
(1, 1, 1, 'Now it came to pass in the days when the judges ruled, that there was a famine in the land. And a certain man of Bethlehemjudah went to sojourn in the country of Moab, he, and his wife, and his two sons.', 0, 0),
(1, 1, 2, 'And the name of the man was Elimelech, and the name of his wife Naomi, and the name of his two sons Mahlon and Chilion, Ephrathites of Bethlehemjudah. And they came into the country of Moab, and continued there.', 0, 0),
(1, 1, 3, 'And Elimelech Naomi''s husband died; and she was left, and her two sons.', 1, 0),
(1, 1, 4, 'And they took them wives of the women of Moab; the name of the one was Orpah, and the name of the other Ruth: and they dwelled there about ten years.', 0, 1),
(1, 2, 1, 'And Naomi had a kinsman of her husband''s, a mighty man of wealth, of the family of Elimelech; and his name was Boaz.', 0, 0),
(1, 2, 2, 'And Ruth the Moabitess said unto Naomi, Let me now go to the field, and glean ears of corn after him in whose sight I shall find grace. And she said unto her, Go, my daughter.', 0, 1),
(1, 2, 3, 'And she went, and came, and gleaned in the field after the reapers: and her hap was to light on a part of the field belonging unto Boaz, who was of the kindred of Elimelech.', 0, 0),
(2, 1, 1, 'Now the word of the LORD came unto Jonah the son of Amittai, saying,', 0, 0),
(2, 1, 2, 'Arise, go to Nineveh, that great city, and cry against it; for their wickedness is come up before me.', 0, 1),
(2, 1, 3, 'But Jonah rose up to flee unto Tarshish from the presence of the LORD, and went down to Joppa; and he found a ship going to Tarshish: so he paid the fare thereof, and went down into it, to go with them unto Tarshish from the presence of the LORD.', 0, 0),
(2, 1, 4, 'But the LORD sent out a great wind into the sea, and there was a mighty tempest in the sea, so that the ship was like to be broken.', 0, 0),
(2, 2, 1, 'Then Jonah prayed unto the LORD his God out of the fish''s belly,', 0, 0),
(2, 2, 2, 'And said, I cried by reason of mine affliction unto the LORD, and he heard me; out of the belly of hell cried I, and thou heardest my voice.', 0, 0),
(2, 2, 3, 'For thou hadst cast me into the deep, in the midst of the seas; and the floods compassed me about: all thy billows and thy waves passed over me.', 0, 0),
(3, 1, 1, 'In the beginning was the Word, and the Word was with God, and the Word was God.', 0, 0),
(3, 1, 2, 'The same was in the beginning with God.', 0, 0),
(3, 1, 3, 'All things were made by him; and without him was not any thing made that was made.', 0, 0),
(3, 1, 4, 'In him was life; and the life was the light of men.', 0, 1),
(3, 1, 5, 'And the light shineth in darkness; and the darkness comprehended it not.', 0, 0),
(3, 2, 1, 'And the third day there was a marriage in Cana of Galilee; and the mother of Jesus was there:', 0, 0),
(3, 2, 2, 'And both Jesus was called, and his disciples, to the marriage.', 0, 0),
(3, 2, 3, 'And when they wanted wine, the mother of Jesus saith unto him, They have no wine.', 0, 0);

INSERT INTO titulos (libro, capitulo, numero, texto) VALUES
(8, 1, 1, 'Naomi and Ruth'),
(8, 2, 1, 'Ruth meets Boaz'),
(32, 1, 1, 'Jonah flees from the LORD'),
(32, 2, 1, 'Jonah''s prayer'),
(43, 1, 1, 'The Word'),
(43, 2, 1, 'The wedding at Cana');

INSERT INTO comentarios (libro, capitulo, numero, texto) VALUES
(43, 1, 1, 'The word came to the prophets too: see <a href="B:32 1:1">Jonah 1:1</a>.'),
(32, 2, 2, 'A cry heard in distress, as in <a href="B:8 1:3">Ruth 1:3</a>.'),
(8, 1, 4, '<a href="B:43 1:4">John 1:4</a> tells of the light that came to all, as it came to a stranger here.');

INSERT INTO notas (libro, capitulo, numero, texto) VALUES
(8, 1, 2, 'Names of the family|2024-01-15 09:30:00');
