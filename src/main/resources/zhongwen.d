yj
Meds
kj
Armor
tk
Helm
zx
Boots
wj
Arms
money
Gold:
price
Price:
level
Level:
exp
Exp:
wu_attack_value
Attack:
fangyu_value
Defense:
yao_hp_value
Restores:
zhujue_hp
Max HP:
zhujue_tili
Stamina:
zhujue_tili_sudu
Stamina regen:
zhujue_bisha_cishu
Ultimates:
add_hp_max
Max HP +
add_bisha_num
Ultimates +
add_tili_sudu
Stamina regen +
add_tili_max
Max stamina +
sale_0
Buy
sale_1
Info
changeOutFits_0
Equip
changeOutFits_1
Close
diuqi
Sell
beibaoman
Bag is full!
nomoney
Not enough gold!
chenggong
Purchased!
huode
Got:
huifu_0
HP+
huifu_1
Stamina+
huifu_2
Rage+
show_jinbi
Gold+
show_jingyan
Exp+
stage_nandu
Difficulty
nandu_0
Easy
nandu_1
Normal
nandu_2
Hard
select_stage_0
Stage 1: West City
select_stage_1
Stage 2: Battlefield
select_stage_2
Stage 3: Dark Forest
select_stage_3
Stage 4: Mountain Path
select_stage_4
Stage 5: Old Post Road
select_stage_5
Stage 6: South Pass
name_yj_0
Small Potion
info_yj_0
A flask of herbal    brew. Restores 80 HP the moment you pick  it up.
name_yj_1
Great Potion
info_yj_1
A strong healing     draught. Restores 200HP the moment you    pick it up.
name_yj_2
Energy Tonic
info_yj_2
Ginseng tea. Refills 60 stamina the momentyou pick it up.
name_yj_3
Rage Elixir
info_yj_3
Fiery spirits. Adds  50 rage the moment   you pick it up.
name_yj_4
Revive Pill
info_yj_4
Keep it in your bag. When you fall in     battle it brings you back with full       health.
name_kj_0
Cloth Armor
info_kj_0
Quilted cloth. Betterthan nothing.
name_kj_1
Leather Armor
info_kj_1
Hardened leather overa cloth coat.
name_kj_2
Chain Mail
info_kj_2
Riveted iron rings   that turn most       blades.
name_kj_3
Dragon Plate
info_kj_3
Plate armor of a     fallen general. Holdsone more ultimate    charge.
name_tk_0
Cloth Cap
info_tk_0
A foot soldier's     cloth cap.
name_tk_1
Iron Helm
info_tk_1
A plain iron helm.   Adds a little health.
name_tk_2
Steel Helm
info_tk_2
A light steel helm.  Adds stamina.
name_tk_3
War Crown
info_tk_3
A general's crested  helm. Your rage      builds faster.
name_zx_0
Straw Sandals
info_zx_0
Cheap straw sandals.
name_zx_1
Leather Boots
info_zx_1
Sturdy boots. Staminarecovers faster.
name_zx_2
Swift Boots
info_zx_2
Light boots for long marches. More        stamina, faster      recovery.
name_zx_3
Wind Boots
info_zx_3
Said to be blessed bythe wind. Stamina    flows back quickly.
name_wj_0
Rusty Saber
info_wj_0
An old army saber. Itstill cuts.
name_wj_1
Steel Saber
info_wj_1
A well balanced steelsaber.
name_wj_2
Tiger Blade
info_wj_2
A heavy blade with a tiger head hilt.     Holds one more       ultimate charge.
name_wj_3
Dragon Sword
info_wj_3
A legendary sword.   Adds health and your rage builds much     faster.
name_wj_4
War God Halberd
info_wj_4
A general's halberd.
name_wj_5
Heaven Spear
info_wj_5
A legendary spear.
