[
{"ID":"1","URL":"${base}level1.json","Level":"Level 1","Locker":"Unlock","Ratings":"0","Level_Image":"${base}level1.png"},
{"ID":"2","URL":"${base}level2.json","Level":"Level 2","Locker":"Lock","Ratings":"0","Level_Image":"${base}level2.png"},
{"ID":"3","URL":"${base}level3.json","Level":"Level 3","Locker":"Lock","Ratings":"0","Level_Image":"${base}level3.png"}
]
