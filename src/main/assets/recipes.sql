CREATE TABLE myrecipes (rec_id INTEGER NOT NULL, language TEXT NOT NULL, rec_name TEXT, rec_name_lower TEXT,
	category TEXT, category_lower TEXT, kitchen TEXT NOT NULL DEFAULT '', kitchen_lower TEXT,
	complexity TEXT NOT NULL DEFAULT '', servings INTEGER, prep_time INTEGER, cook_time INTEGER, time INTEGER,
	calories INTEGER, proteins REAL, fats REAL, carbohydrates REAL, composition TEXT NOT NULL DEFAULT '',
	composition_lower TEXT, pub_id INTEGER, view_rec INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0,
	view_pub INTEGER DEFAULT 0, programm TEXT, date_add_rec TEXT, date TEXT, link_recipe TEXT,
	update_date TEXT, category_order INTEGER DEFAULT 0, UNIQUE (rec_id, language));

CREATE TABLE mygroups (type TEXT, value TEXT, language TEXT, group_order INTEGER, rec_id INTEGER,
	count_recipes INTEGER, date_add_rec TEXT);

CREATE TABLE mypreparation (rec_id INTEGER, language TEXT, number_prepar INTEGER, preparation TEXT,
	count_in_prepar INTEGER);

CREATE TABLE myintro (rec_id INTEGER, language TEXT, number_intro INTEGER, intro TEXT);

CREATE TABLE myappinstall (package_name TEXT, package_code TEXT, version_name TEXT, install INTEGER DEFAULT 0);

CREATE TABLE mysearch (colum_name TEXT, search_value TEXT);

CREATE TABLE myshopbasket (rec_id INTEGER, comp_id INTEGER, comp_name TEXT, comp_count REAL, comp_type TEXT,
	pay INTEGER DEFAULT 0);

CREATE TABLE mytablecalories (tab_id INTEGER NOT NULL UNIQUE, category_en TEXT, category_ru TEXT,
	product_en TEXT, product_ru TEXT, product_ru_lower TEXT, water REAL, proteins REAL, fats REAL,
	carbohydrates REAL, kCal REAL, description_en TEXT, description_ru TEXT, number INTEGER DEFAULT 0,
	pay INTEGER DEFAULT 0);

INSERT INTO myrecipes (rec_id, language, rec_name, rec_name_lower, category, category_lower, kitchen, kitchen_lower,
	complexity, servings, prep_time, cook_time, time, calories, proteins, fats, carbohydrates, composition,
	pub_id, programm, date_add_rec, link_recipe, update_date) VALUES
(1, 'en', 'Minestrone', 'minestrone', 'Soups', 'soups', 'Italian', 'italian',
	'easy', 4, 20, 40, 60, 180, 6.0, 5.0, 27.0,
	'*olive oil| 2 tbsp;*onion| 1 pcs;*carrot| 2 pcs;*celery| 2 stalks;*zucchini| 1 pcs;*canned tomatoes| 400 g;*vegetable broth| 1.5 l;*small pasta| 100 g;*salt| pinch;',
	1, '', '20230915', '', '20240115'),
(2, 'en', 'Olivier salad', 'olivier salad', 'Salads', 'salads', 'Russian', 'russian',
	'medium', 6, 30, 30, 60, 250, 7.0, 18.0, 14.0,
	'*potatoes| 3 pcs;*carrot| 1 pcs;*eggs| 3 pcs;*boiled sausage| 200 g;*pickled cucumbers| 2 pcs;*green peas| 150 g;*mayonnaise| 150 g;*salt| pinch;',
	2, '', '20231020', '', '20240120'),
(3, 'en', 'Chocolate mousse', 'chocolate mousse', 'Desserts', 'desserts', 'French', 'french',
	'medium', 4, 20, 10, 200, 380, 8.0, 26.0, 30.0,
	'*dark chocolate| 150 g;*eggs| 4 pcs;*sugar| 30 g;*butter| 20 g;* for decoration:;*whipped cream| 100 ml;*cocoa powder| 1 tsp;',
	1, '', strftime('%Y%m%d', 'now', '-10 days'), '', '20240301'),
(4, 'en', 'Beef stroganoff', 'beef stroganoff', 'Main dishes', 'main dishes', 'Russian', 'russian',
	'medium', 4, 15, 25, 40, 420, 28.0, 30.0, 8.0,
	'*beef| 500 g;*onion| 1 pcs;*sour cream| 200 g;*flour| 1 tbsp;*butter| 30 g;*salt| 1 tsp;*black pepper| pinch;',
	2, '', '20240110', '', '20240201'),
(1, 'ru', 'Минестроне', 'минестроне', 'Супы', 'супы', 'Итальянская', 'итальянская',
	'легко', 4, 20, 40, 60, 180, 6.0, 5.0, 27.0,
	'*оливковое масло| 2 ст.л.;*лук| 1 шт.;*морковь| 2 шт.;*сельдерей| 2 стебля;*кабачок| 1 шт.;*консервированные томаты| 400 г;*овощной бульон| 1.5 л;*мелкие макароны| 100 г;*соль| щепотка;',
	1, '', '20230915', '', '20240115'),
(2, 'ru', 'Салат оливье', 'салат оливье', 'Салаты', 'салаты', 'Русская', 'русская',
	'средне', 6, 30, 30, 60, 250, 7.0, 18.0, 14.0,
	'*картофель| 3 шт.;*морковь| 1 шт.;*яйца| 3 шт.;*варёная колбаса| 200 г;*солёные огурцы| 2 шт.;*зелёный горошек| 150 г;*майонез| 150 г;*соль| щепотка;',
	2, '', '20231020', '', '20240120'),
(3, 'ru', 'Шоколадный мусс', 'шоколадный мусс', 'Десерты', 'десерты', 'Французская', 'французская',
	'средне', 4, 20, 10, 200, 380, 8.0, 26.0, 30.0,
	'*тёмный шоколад| 150 г;*яйца| 4 шт.;*сахар| 30 г;*сливочное масло| 20 г;* для украшения:;*взбитые сливки| 100 мл;*какао-порошок| 1 ч.л.;',
	1, '', strftime('%Y%m%d', 'now', '-10 days'), '', '20240301'),
(4, 'ru', 'Бефстроганов', 'бефстроганов', 'Вторые блюда', 'вторые блюда', 'Русская', 'русская',
	'средне', 4, 15, 25, 40, 420, 28.0, 30.0, 8.0,
	'*говядина| 500 г;*лук| 1 шт.;*сметана| 200 г;*мука| 1 ст.л.;*сливочное масло| 30 г;*соль| 1 ч.л.;*чёрный перец| щепотка;',
	2, '', '20240110', '', '20240201');

UPDATE myrecipes SET composition_lower = composition;

INSERT INTO mygroups (type, value, language, group_order, rec_id, count_recipes, date_add_rec) VALUES
('Category', 'Soups', 'en', 1, 1, 1, '20230915'),
('Category', 'Salads', 'en', 2, 2, 1, '20231020'),
('Category', 'Main dishes', 'en', 3, 4, 1, '20240110'),
('Category', 'Desserts', 'en', 4, 3, 1, strftime('%Y%m%d', 'now', '-10 days')),
('Cuisine', 'Italian', 'en', 1, 1, 1, '20230915'),
('Cuisine', 'French', 'en', 2, 3, 1, strftime('%Y%m%d', 'now', '-10 days')),
('Cuisine', 'Russian', 'en', 3, 4, 2, '20240110'),
('Category', 'Супы', 'ru', 1, 1, 1, '20230915'),
('Category', 'Салаты', 'ru', 2, 2, 1, '20231020'),
('Category', 'Вторые блюда', 'ru', 3, 4, 1, '20240110'),
('Category', 'Десерты', 'ru', 4, 3, 1, strftime('%Y%m%d', 'now', '-10 days')),
('Cuisine', 'Итальянская', 'ru', 1, 1, 1, '20230915'),
('Cuisine', 'Французская', 'ru', 2, 3, 1, strftime('%Y%m%d', 'now', '-10 days')),
('Cuisine', 'Русская', 'ru', 3, 4, 2, '20240110');

INSERT INTO mypreparation (rec_id, language, number_prepar, count_in_prepar, preparation) VALUES
(1, 'en', 1, 1, 'Heat the olive oil in a large pot and fry the chopped onion, carrot and celery for 5 minutes.'),
(1, 'en', 2, 1, 'Add the diced zucchini, the tomatoes and the broth, bring to the boil and simmer for 20 minutes.'),
(1, 'en', 3, 1, 'Add the pasta and cook for 10 minutes more. Season with salt and serve hot.'),
(2, 'en', 1, 1, 'Boil the potatoes, the carrot and the eggs, then let them cool.'),
(2, 'en', 2, 1, 'Peel and dice the vegetables, the eggs, the sausage and the cucumbers.'),
(2, 'en', 3, 1, 'Add the peas and the mayonnaise, season with salt and mix well. Chill for an hour before serving.'),
(3, 'en', 1, 1, 'Melt the chocolate with the butter over a water bath and let it cool a little.'),
(3, 'en', 2, 1, 'Separate the eggs. Stir the yolks into the chocolate; whisk the whites with the sugar to stiff peaks.'),
(3, 'en', 3, 1, 'Fold the whites into the chocolate, spoon into glasses and chill for 3 hours.'),
(3, 'en', 4, 1, 'Decorate with whipped cream and cocoa before serving.'),
(4, 'en', 1, 1, 'Cut the beef into thin strips and dust them with flour.'),
(4, 'en', 2, 1, 'Fry the onion in the butter until soft, add the beef and fry for 5 minutes over a high heat.'),
(4, 'en', 3, 1, 'Stir in the sour cream, season with salt and pepper and simmer for 15 minutes.'),
(1, 'ru', 1, 1, 'Разогрейте оливковое масло в большой кастрюле и обжарьте нарезанные лук, морковь и сельдерей 5 минут.'),
(1, 'ru', 2, 1, 'Добавьте нарезанный кубиками кабачок, томаты и бульон, доведите до кипения и варите 20 минут.'),
(1, 'ru', 3, 1, 'Добавьте макароны и варите ещё 10 минут. Посолите и подавайте горячим.'),
(2, 'ru', 1, 1, 'Отварите картофель, морковь и яйца, затем остудите.'),
(2, 'ru', 2, 1, 'Очистите и нарежьте кубиками овощи, яйца, колбасу и огурцы.'),
(2, 'ru', 3, 1, 'Добавьте горошек и майонез, посолите и хорошо перемешайте. Перед подачей охладите час.'),
(3, 'ru', 1, 1, 'Растопите шоколад со сливочным маслом на водяной бане и немного остудите.'),
(3, 'ru', 2, 1, 'Отделите белки от желтков. Вмешайте желтки в шоколад; белки взбейте с сахаром до устойчивых пиков.'),
(3, 'ru', 3, 1, 'Аккуратно вмешайте белки в шоколад, разложите по стаканам и охладите 3 часа.'),
(3, 'ru', 4, 1, 'Перед подачей украсьте взбитыми сливками и какао.'),
(4, 'ru', 1, 1, 'Нарежьте говядину тонкими полосками и обваляйте в муке.'),
(4, 'ru', 2, 1, 'Обжарьте лук на сливочном масле до мягкости, добавьте говядину и жарьте 5 минут на сильном огне.'),
(4, 'ru', 3, 1, 'Вмешайте сметану, посолите, поперчите и тушите 15 минут.');

INSERT INTO myintro (rec_id, language, number_intro, intro) VALUES
(1, 'en', 0, 'A thick Italian vegetable soup with pasta, good in any season.'),
(2, 'en', 0, 'The classic Russian holiday salad.'),
(3, 'en', 0, 'A light and airy French dessert made from just a few ingredients.'),
(4, 'en', 0, 'Tender strips of beef in a sour cream sauce. Serve with mashed potatoes or rice.'),
(4, 'en', 1, 'The dish is named after the Stroganov family.'),
(1, 'ru', 0, 'Густой итальянский овощной суп с макаронами, хорош в любое время года.'),
(2, 'ru', 0, 'Классический русский праздничный салат.'),
(3, 'ru', 0, 'Лёгкий и воздушный французский десерт всего из нескольких продуктов.'),
(4, 'ru', 0, 'Нежные полоски говядины в сметанном соусе. Подавайте с картофельным пюре или рисом.'),
(4, 'ru', 1, 'Блюдо названо в честь рода Строгановых.');

INSERT INTO myappinstall (package_name, package_code, version_name, install) VALUES
('com.bellarex.soups', '001', '1.0', 0),
('com.bellarex.salads', '002', '1.0', 0),
('com.bellarex.baking', '003', '1.0', 0);

INSERT INTO mytablecalories (tab_id, category_en, category_ru, product_en, product_ru, product_ru_lower,
	water, proteins, fats, carbohydrates, kCal, description_en, description_ru, number, pay) VALUES
(1, 'Vegetables', 'Овощи', 'Carrot', 'Морковь', 'морковь', 88.0, 1.3, 0.1, 6.9, 35, 'Raw', 'Сырая', 0, 0),
(2, 'Vegetables', 'Овощи', 'Potato', 'Картофель', 'картофель', 76.0, 2.0, 0.4, 16.3, 77, 'Raw', 'Сырой', 0, 0),
(3, 'Vegetables', 'Овощи', 'Tomato', 'Помидор', 'помидор', 93.6, 1.1, 0.2, 3.8, 20, 'Raw', 'Сырой', 0, 0),
(4, 'Vegetables', 'Овощи', 'Cucumber', 'Огурец', 'огурец', 95.0, 0.8, 0.1, 2.8, 15, 'Raw', 'Сырой', 0, 0),
(5, 'Fruit', 'Фрукты', 'Apple', 'Яблоко', 'яблоко', 86.3, 0.4, 0.4, 9.8, 47, 'Fresh', 'Свежее', 0, 0),
(6, 'Fruit', 'Фрукты', 'Banana', 'Банан', 'банан', 74.0, 1.5, 0.2, 21.8, 95, 'Fresh', 'Свежий', 0, 0),
(7, 'Fruit', 'Фрукты', 'Orange', 'Апельсин', 'апельсин', 86.8, 0.9, 0.2, 8.1, 43, 'Fresh', 'Свежий', 0, 0),
(8, 'Fruit', 'Фрукты', 'Pear', 'Груша', 'груша', 85.0, 0.4, 0.3, 10.3, 47, 'Fresh', 'Свежая', 0, 0),
(9, 'Dairy', 'Молочные продукты', 'Milk', 'Молоко', 'молоко', 88.0, 2.9, 3.2, 4.7, 60, 'Fat 3.2%', 'Жирность 3,2%', 0, 0),
(10, 'Dairy', 'Молочные продукты', 'Kefir', 'Кефир', 'кефир', 89.0, 2.9, 2.5, 4.0, 53, 'Fat 2.5%', 'Жирность 2,5%', 0, 0),
(11, 'Dairy', 'Молочные продукты', 'Cottage cheese', 'Творог', 'творог', 71.0, 16.7, 9.0, 2.0, 159, 'Fat 9%', 'Жирность 9%', 0, 0),
(12, 'Dairy', 'Молочные продукты', 'Butter', 'Сливочное масло', 'сливочное масло', 16.0, 0.5, 82.5, 0.8, 748, 'Fat 82.5%', 'Жирность 82,5%', 0, 0);
